// Stand-in for the NaNoSDK host's screenshot share: prints and keeps the path it is handed.
package com.lanrinex.nanobox.extra;

public class Screenshot {

    public static String lastPath;

    public static void onScreenshotSuccess(String filePath) {
        lastPath = filePath;
        System.out.println("[NaNoSDK host] screenshot " + filePath);
    }
}
