// Stand-in for the number-auth SDK (one-tap phone login), a plain sign-in stand-in. The environment
// check passes (600024) only when the device has a ready SIM with a line number (TelephonyManager),
// else onTokenFailed with 600008. getLoginToken opens the one-tap page LoginAuthActivity (600001)
// for a result, showing the masked number. The page's login button hands its listener a token
// (600000): "<setAuthSDKInfo key>:<number>", which the SDK server checks. Cancelling the page
// answers 700000.
package com.mobile.auth.gatewayauth;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneNumberAuthHelper {
    static final int REQUEST_CODE = 6001;

    private static PhoneNumberAuthHelper instance;

    private final PnsReporter reporter = new PnsReporter();
    private Context context;
    private TokenResultListener listener;
    private String key;
    private String number;
    private LoginAuthActivity page;

    public static PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) {
            instance = new PhoneNumberAuthHelper();
        }
        instance.context = context;
        instance.listener = listener;
        return instance;
    }

    static PhoneNumberAuthHelper current() {
        return instance;
    }

    public void setAuthSDKInfo(String key) {
        this.key = key;
    }

    public PnsReporter getReporter() {
        return reporter;
    }

    public void setAuthListener(TokenResultListener listener) {
        this.listener = listener;
    }

    public void checkEnvAvailable(int type) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        number = tm.getSimState() == TelephonyManager.SIM_STATE_READY ? tm.getLine1Number() : null;
        if (TextUtils.isEmpty(number)) {
            report(false, "600008", "移动网络未开启或无可用SIM卡");
        } else {
            report(true, "600024", "终端支持认证");
        }
    }

    public void getLoginToken(Context context, int timeout) {
        Context base = context;
        while (!(base instanceof Activity) && base instanceof ContextWrapper) {
            base = ((ContextWrapper) base).getBaseContext();
        }
        String mask = number.substring(0, 3) + "****" + number.substring(number.length() - 4);
        Intent intent = new Intent(base, LoginAuthActivity.class).putExtra(LoginAuthActivity.EXTRA_MASK, mask);
        ((Activity) base).startActivityForResult(intent, REQUEST_CODE);
        report(true, "600001", "唤起授权页成功");
    }

    public void quitLoginPage() {
        if (page != null) {
            page.finish();
        }
    }

    void pageOpened(LoginAuthActivity activity) {
        page = activity;
    }

    void pageClosed(LoginAuthActivity activity) {
        if (page == activity) {
            page = null;
        }
    }

    void pageCancelled() {
        report(false, "700000", "用户取消登录");
    }

    /** The 600000 result the page's login button hands on: "<key>:<number>", which the SDK server checks. */
    String tokenResult() {
        return json("600000", "获取token成功", key + ":" + number);
    }

    private void report(boolean success, String code, String msg) {
        if (reporter.loggerEnable) {
            Log.d("PnsReporter", code + " " + msg);
        }
        if (listener == null) {
            return;
        }
        if (success) {
            listener.onTokenSuccess(json(code, msg, ""));
        } else {
            listener.onTokenFailed(json(code, msg, ""));
        }
    }

    private static String json(String code, String msg, String token) {
        try {
            return new JSONObject().put("code", code).put("msg", msg).put("token", token).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
