package com.lanvadex.core.floatview.utils;

import android.content.res.Resources;

/**
 * Status bar height for placing the float ball.
 */
public class BarUtils {

    /** The status bar height in px. */
    public static int getStatusBarHeight() {
        Resources res = Resources.getSystem();
        // Looks up the platform dimen by name, and returns 0 when the platform has no such dimen.
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /** The height the window's y is measured below: 0 in fullscreen, else the status bar. */
    public static int getStatusBarHeight(boolean isFullscreen) {
        // In fullscreen the status bar takes no space, so nothing is subtracted.
        return isFullscreen ? 0 : getStatusBarHeight();
    }
}
