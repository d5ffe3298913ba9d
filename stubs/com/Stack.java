/*
 * Stand-in for a privacy-wrapper class (calls to device identifiers go through it), which no
 * package registry serves. It simply forwards to the platform APIs.
 */
package com;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class Stack {

    public static String systemGetString(ContentResolver resolver, String name) {
        return Settings.Secure.getString(resolver, name);
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    @SuppressWarnings("deprecation")
    public static String getDeviceId(TelephonyManager tm) {
        return tm.getDeviceId();
    }
}
