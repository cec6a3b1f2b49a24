/*
 * Every getter treats a null intent as missing and wraps the read in a catch of Throwable, so
 * Errors as well as exceptions collapse to the default. The ...Extra methods read through the
 * Intent. getInt, getParcelable and getObject go through getExtras and the Bundle instead, and
 * return the default when the intent has no extras.
 */
package com.qihoo.browser.util;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

/**
 * Extra getters that never throw: a broken or foreign parcel (BadParcelableException,
 * ClassNotFoundException, ...) reads as the default value.
 */
public class IntentExtras {

    public static String getStringExtra(Intent intent, String name) {
        try {
            // The String getters have no default parameter, so a missing, wrong-typed or
            // unreadable value gives null.
            return intent == null ? null : intent.getStringExtra(name);
        } catch (Throwable e) {
            return null;
        }
    }

    public static int getIntExtra(Intent intent, String name, int defaultValue) {
        try {
            return intent == null ? defaultValue : intent.getIntExtra(name, defaultValue);
        } catch (Throwable e) {
            return defaultValue;
        }
    }

    public static int getInt(Intent intent, String name, int defaultValue) {
        try {
            Bundle extras = intent == null ? null : intent.getExtras();
            return extras == null ? defaultValue : extras.getInt(name, defaultValue);
        } catch (Throwable e) {
            return defaultValue;
        }
    }

    public static boolean getBooleanExtra(Intent intent, String name, boolean defaultValue) {
        try {
            return intent == null ? defaultValue : intent.getBooleanExtra(name, defaultValue);
        } catch (Throwable e) {
            return defaultValue;
        }
    }

    public static Parcelable getParcelableExtra(Intent intent, String name) {
        try {
            return intent == null ? null : intent.getParcelableExtra(name);
        } catch (Throwable e) {
            return null;
        }
    }

    public static Parcelable getParcelable(Intent intent, String name) {
        try {
            Bundle extras = intent == null ? null : intent.getExtras();
            return extras == null ? null : extras.getParcelable(name);
        } catch (Throwable e) {
            return null;
        }
    }

    public static Object getObject(Intent intent, String name) {
        try {
            Bundle extras = intent == null ? null : intent.getExtras();
            // The raw value of any type is returned, so the caller must check its class before
            // casting.
            return extras == null ? null : extras.get(name);
        } catch (Throwable e) {
            return null;
        }
    }
}
