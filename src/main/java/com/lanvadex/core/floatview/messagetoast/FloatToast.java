package com.lanvadex.core.floatview.messagetoast;

/**
 * The floating message toast: show a title and text over the top activity, dismiss or release it.
 */
public interface FloatToast {

    void showFloatToast(String msgTitle, String msgContent);

    void dismissFloatToast();

    /**
     * Separate from dismissFloatToast; callers choose which one ends the toast.
     */
    void releaseFloatToast();
}
