package com.lanvadex.msdk.api.listener;

import android.os.Bundle;

/**
 * Result of a pick or an action inside the SDK's own views.
 */
public interface ZSResultListener {

    void onSuccess(Bundle bundle);

    /**
     * A failure carries only a message, with no bundle.
     */
    void onFailture(String msg);
}
