package com.lanvadex.msdk.api.listener;

import android.os.Bundle;

import com.bravaRa.view.RyBaseDialog;

/**
 * Result of a login or real-name step; loginType is 1 for the first login, 2 for a switch.
 */
public interface RealNameSingleListener {

    void onCallback_sucees(int loginType, Bundle bundle);

    void onCallback_fail(int loginType, Bundle bundle);

    /**
     * Same result, with the dialog the step ran in passed along.
     */
    void onCallbackThirdLogin(int loginType, Bundle bundle, RyBaseDialog dialog);
}
