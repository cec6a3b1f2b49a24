// Stand-in for the maker's QOS device-id SDK (com.qihoo360.qos): result callback of getDeviceIdsAsync.
package com.qihoo360.qos;

public interface DeviceIdCallback {
    void onValue(DeviceIdInfo deviceIdInfo);
}
