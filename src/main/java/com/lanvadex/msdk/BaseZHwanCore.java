package com.lanvadex.msdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Process-wide SDK state and the SDK debug log; ZSwanCore extends it.
 */
public class BaseZHwanCore {

    private static final String TAG = "ZsSdk";

    /** Every log line, in order; the test overlay lists them. */
    public static final List<String> logLines = Collections.synchronizedList(new ArrayList<String>());

    /** Whether the user agreement box starts checked in the login dialogs. */
    public static boolean isContractChecked = false;

    /** Whether the account was switched (not a first login). */
    public static boolean isSwitch = false;

    /** The isReport setting of ZSmultil. */
    public static String isReport = "";

    /** Unread messages of the logged-in user (float ball marker). */
    public static int unreadCount = 0;

    public static void sendLog(String msg) {
        // String.valueOf turns a null message into "null", so neither Log.d nor the list ever gets
        // null.
        String line = String.valueOf(msg);
        Log.d(TAG, line);
        logLines.add(line);
    }
}
