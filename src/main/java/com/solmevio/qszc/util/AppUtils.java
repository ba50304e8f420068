package com.solmevio.qszc.util;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.webkit.WebView;

/**
 * Keeps the shell's debug flag in step with the installed app: debuggable builds let the game's
 * web view be inspected from a desktop browser.
 */
public class AppUtils {
    public static boolean isDebug = false;

    public static void syncIsDebug(Application application) {
        // Follows the debuggable flag of the installed package, and web debugging applies to every
        // WebView in the process.
        isDebug = (application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        WebView.setWebContentsDebuggingEnabled(isDebug);
    }
}
