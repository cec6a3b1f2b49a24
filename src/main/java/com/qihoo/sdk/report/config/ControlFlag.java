/*
 * Wraps a server flag string, treating null as empty so that every index reads as on.
 */
package com.qihoo.sdk.report.config;

/**
 * Switches from the server config, one character per index; '0' turns one off, an index past the
 * end is on.
 */
public class ControlFlag {
    private final String bits;

    public ControlFlag(String bits) {
        this.bits = bits == null ? "" : bits;
    }

    public boolean isEnabled(int index) {
        // For bits "101", index 1 is off and indexes 0 and 2 are on. Index 5 is also on because it
        // lies past the end.
        return index >= bits.length() || bits.charAt(index) != '0';
    }
}
