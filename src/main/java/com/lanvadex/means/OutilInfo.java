package com.lanvadex.means;

import android.content.Context;
import android.provider.Settings;

/**
 * Device information.
 */
public class OutilInfo {

    /** The device id (ANDROID_ID), "" when the system has none. */
    public String getZsandroidid(Context context) {
        // Settings.Secure.getString gives null when the value is unset.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Callers always get a non-null string.
        return id == null ? "" : id;
    }
}
