// Stand-in for the maker's QOS device-id SDK (com.qihoo360.qos): the id kinds it can be asked for.
package com.qihoo360.qos;

public enum IdFeature {
    OAID
}
