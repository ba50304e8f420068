// Stand-in for the NaNoSDK aggregate host: holds the game activity and the plug-in's activity
// callback, and prints and keeps what the plug-in reports to it (result codes, tokens, logout).
package com.lanrinex.nanobox;

import android.app.Activity;

import com.lanrinex.nanobox.param.SDKParams;
import com.lanrinex.nanobox.verify.VerifyToken;

import java.util.ArrayList;
import java.util.List;

public class NaNoSDK {

    private static NaNoSDK instance;

    private Activity activity;
    private SDKParams sdkParams = new SDKParams();
    private ActivityCallbackAdapter activityCallback = new ActivityCallbackAdapter();

    /** What the plug-in reported, in order, e.g. "onResult 1  sdk init success". */
    public final List<String> received = new ArrayList<String>();
    public VerifyToken lastToken;

    public static NaNoSDK getInstance() {
        if (instance == null) {
            instance = new NaNoSDK();
        }
        return instance;
    }

    /** The host sets its game activity before it creates the plug-in. */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public SDKParams getSDKParams() {
        return sdkParams;
    }

    public void setActivityCallback(ActivityCallbackAdapter callback) {
        activityCallback = callback;
    }

    /** The host's activity calls the plug-in's callback from its own lifecycle. */
    public ActivityCallbackAdapter getActivityCallback() {
        return activityCallback;
    }

    public void onResult(int code, String msg) {
        keep("onResult " + code + " " + msg);
    }

    public void onLoginResult(VerifyToken token) {
        lastToken = token;
        keep("onLoginResult " + token);
    }

    public void onSwitchAccount(VerifyToken token) {
        lastToken = token;
        keep("onSwitchAccount " + token);
    }

    public void onLogout() {
        keep("onLogout");
    }

    private void keep(String line) {
        System.out.println("[NaNoSDK host] " + line);
        received.add(line);
    }
}
