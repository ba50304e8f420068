package com.lanvadex.core.floatview.view;

/**
 * The float ball as the SDK drives it: show after a login, hide after a logout, release for good.
 */
public interface FloatMenu {

    void showFloatView();

    void hideFloatView();

    /**
     * Release is for good; hideFloatView is the call to use when the ball should come back later.
     */
    void releaseFloatView();

    boolean isShowing();
}
