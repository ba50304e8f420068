// Stand-in for the NaNoSDK host's log: writes to the Android log.
package com.lanrinex.nanobox.log;

import android.util.Log;

public class NaNoLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(String msg) {
        Log.d("NaNoSDK", msg);
    }
}
