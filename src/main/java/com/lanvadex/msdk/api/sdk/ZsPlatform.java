package com.lanvadex.msdk.api.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanvadex.core.RequestCallBack;
import com.lanvadex.core.RequestManager;
import com.lanvadex.core.floatview.view.FloatViewManager;
import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.api.InitBeanmayi;
import com.lanvadex.msdk.api.listener.TgPlatFormListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The platform state the SDK shares (init settings, request manager, real-name limit) and the
 * object that hands a finished login back to the game.
 */
public class ZsPlatform {

    /**
     * Set elsewhere. requestManager must be set before loginCallBack or updateUnreadCount run,
     * since both use it without a check.
     */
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
     * answers ChangeAccountCallback with uid and token, once the age the login asked for has been
     * answered. Then the float ball shows, with the unread mark of the count asked for here.
     */
    public void loginCallBack(final boolean isSwitch, final Bundle bundle) {
        // Set before the age wait, so code running meanwhile already sees which kind of login this
        // is.
        BaseZHwanCore.isSwitch = isSwitch;
        // Not awaited. The count changes the ball only if the ball is showing when the answer
        // comes.
        updateUnreadCount(activity, null);
        requestManager.afterUserAge(new Runnable() {
            @Override
            public void run() {
                if (isSwitch) {
                    // A switch hands over only uid and token, not the whole login bundle.
                    Bundle data = new Bundle();
                    data.putString("uid", bundle.getString("uid"));
                    data.putString("token", bundle.getString("token"));
                    listener.ChangeAccountCallback(1, data);
                } else {
                    listener.LoginCallback(1, bundle);
                }
                // The ball shows only after the game has been answered.
                FloatViewManager.getFloatManager(activity).showFloatView();
            }
        });
    }

    /**
     * Asks the server for the unread message count, keeps it in BaseZHwanCore.unreadCount,
     * refreshes the mark of the float ball if it shows, then runs onUpdated (may be null).
     */
    public static void updateUnreadCount(final Context context, final Runnable onUpdated) {
        requestManager.getUnreadCount(new RequestCallBack() {
            @Override
            public void onRequestSuccess(String body) {
                try {
                    JSONObject json = new JSONObject(body);
                    // A false status keeps the old count and skips onUpdated.
                    if (json.optBoolean("status")) {
                        // A missing info object throws and is logged, and onUpdated does not run.
                        // A missing count gives 0.
                        BaseZHwanCore.unreadCount = json.getJSONObject("info").optInt("count");
                        FloatViewManager floatManager = FloatViewManager.getFloatManager(context);
                        // Refreshed only when showing, so an update never brings up a hidden ball.
                        if (floatManager.isShowing()) {
                            floatManager.showFloatView();
                        }
                        if (onUpdated != null) {
                            onUpdated.run();
                        }
                    }
                } catch (JSONException e) {
                    BaseZHwanCore.sendLog("unread count: " + e);
                }
            }

            @Override
            public void onRequestTimeout(String msg) {
                // onUpdated never runs on a timeout or an error.
                BaseZHwanCore.sendLog("unread count timeout: " + msg);
            }

            @Override
            public void onRequestError(String msg) {
                BaseZHwanCore.sendLog("unread count error: " + msg);
            }
        });
    }
}
