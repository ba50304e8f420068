package com.lanvadex.msdk.api.sdk;

import android.os.Bundle;

import com.lanvadex.msdk.api.listener.TgPlatFormListener;

/**
 * Answers the game for the exit dialog.
 */
public class ZsPlatformPlugin {

    private final TgPlatFormListener listener;

    public ZsPlatformPlugin(TgPlatFormListener listener) {
        this.listener = listener;
    }

    /** The player confirmed the exit. */
    public void exitGameSucess() {
        // Code 1 with an empty bundle; nothing else is sent.
        listener.ExitCallback(1, new Bundle());
    }
}
