// Stand-in for the maker's QOS device-id SDK (com.qihoo360.qos): the ids found for the device.
package com.qihoo360.qos;

public class DeviceIdInfo {
    private final String oaid;

    DeviceIdInfo(String oaid) {
        this.oaid = oaid;
    }

    public String getOAID() {
        return oaid;
    }
}
