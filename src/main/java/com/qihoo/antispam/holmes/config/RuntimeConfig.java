/*
 * Boxed, so null can mean unset instead of defaulting to false.
 */
package com.qihoo.antispam.holmes.config;

/**
 * Settings changed after init. A null field leaves the current value.
 */
public class RuntimeConfig {
    public Boolean mOfflineMode;
}
