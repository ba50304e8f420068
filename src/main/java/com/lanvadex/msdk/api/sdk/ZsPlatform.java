package com.lanvadex.msdk.api.sdk;

import android.app.Activity;
import android.os.Bundle;

import com.lanvadex.core.RequestManager;
import com.lanvadex.core.floatview.view.FloatViewManager;
import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.api.InitBeanmayi;
import com.lanvadex.msdk.api.listener.TgPlatFormListener;

/**
 * The platform state the SDK shares (init settings, request manager, real-name limit) and the
 * object that hands a finished login back to the game.
 */
public class ZsPlatform {

    public static InitBeanmayi init;
    public static RequestManager requestManager;
    public static int realNameLimit;

    private final Activity activity;
    private final TgPlatFormListener listener;

    public ZsPlatform(Activity activity, TgPlatFormListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * A login finished: a first login answers LoginCallback with the user's bundle, a switch
     * answers ChangeAccountCallback with uid and token. Then the float ball shows.
     */
    public void loginCallBack(boolean isSwitch, Bundle bundle) {
        BaseZHwanCore.isSwitch = isSwitch;
        if (isSwitch) {
            Bundle data = new Bundle();
            data.putString("uid", bundle.getString("uid"));
            data.putString("token", bundle.getString("token"));
            listener.ChangeAccountCallback(1, data);
        } else {
            listener.LoginCallback(1, bundle);
        }
        FloatViewManager.getFloatManager(activity).showFloatView();
    }
}
