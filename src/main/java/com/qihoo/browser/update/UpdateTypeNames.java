/*
 * Maps update type codes 1 to 5 to short text labels, returning "unknown" for any other code.
 */
package com.qihoo.browser.update;

public class UpdateTypeNames {
    public static String getTypeName(int type) {
        switch (type) {
            case 1:
                return "plug_auto";
            case 2:
                return "plug_fetch";
            case 3:
                return "brow_up";
            case 4:
                return "brow_down";
            case 5:
                return "qwv";
            default:
                return "unknown";
        }
    }
}
