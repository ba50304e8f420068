/*
 * Handles the one-tap token result inside LoginAuthActivity and the server's answer to the login
 * that token starts. On the success code, the token and masked phone go to RyLoginPresenter, which
 * reports back through the RyLoginView methods. Login or register success saves phone and token
 * with SPUtils, returns the account data as the activity's OK result and finishes the activity.
 * Token failures and the presenter's two failure codes show one reusable, non-cancelable message
 * dialog and clear the shared session token and age.
 */
package com.mobile.auth.gatewayauth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.lanvadex.means.SPUtils;
import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.ZSwanCore;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.listener.TgPlatFormListener;
import com.lanvadex.msdk.api.sdk.ZsPlatform;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.bravaRa.view.com.RyShowActionDialog;
import com.bravaRa.view.imview.RyLoginView;
import com.bravaRa.view.presenter.RyLoginPresenter;

public class MyTokenResultListener implements TokenResultListener, RyLoginView {
    private final LoginAuthActivity mLoginAuthActivity;
    /**
     * Created lazily on the first failure and then reused, so there is at most one dialog; while
     * it is still showing, a newer message is not written into it.
     */
    RyShowActionDialog actionDialog;
    /**
     * Masked number supplied by the caller, forwarded unchanged to the presenter together with the
     * token.
     */
    String mMaskPhone;
    RyLoginPresenter presenter;

    public MyTokenResultListener(LoginAuthActivity loginAuthActivity, String maskPhone) {
        mLoginAuthActivity = loginAuthActivity;
        mMaskPhone = maskPhone;
        // The presenter calls back into this object, so its results arrive in loginOnsuccess,
        // registOnsuccess or setOnfailture.
        presenter = new RyLoginPresenter(this);
    }


    @Override
    public void onTokenSuccess(String jsonResult) {
        BaseZHwanCore.sendLog("MyTokenResultListener onTokenSuccess: " + jsonResult);
        TokenRet ret = TokenRet.fromJson(jsonResult);
        //将前端获取的token传给游戏服务器
        if ("600000".equals(ret.getCode())) {
            BaseZHwanCore.sendLog("获取Token成功");
            // Any code other than "600000" is ignored here. The token exchange uses the shared
            // ZsPlatform request manager and the core's platform init listener.
            presenter.phoneAuthLogin(
                    mLoginAuthActivity,
                    ZsPlatform.requestManager,
                    ret.getToken(),
                    mMaskPhone,
                    ZSwanCore.getInstance().platformInitListener);
        }
    }

    @Override
    public void onTokenFailed(String jsonResult) {
        BaseZHwanCore.sendLog("MyTokenResultListener onTokenFailed: " + jsonResult);
        TokenRet ret = TokenRet.fromJson(jsonResult);
        Log.e("zssdk", "MyTokenResultListener onTokenFailed: " + ret.getMsg());

        if (actionDialog == null) {
            actionDialog = new RyShowActionDialog(mLoginAuthActivity);
        }
        if (!actionDialog.isShowing()) {
            actionDialog.show();
            actionDialog.setActionText(ret.getMsg() + "，请切换到其他登录方式");
            actionDialog.setCancelable(false);
        }
        // After any failure the session is reset: the token becomes empty and age becomes -1.
        LoginInfomayi.zhognshangToken = "";
        LoginInfomayi.age = -1;
    }

    @Override
    public void registOnsuccess(TgPlatFormListener Listener, Bundle bundlewzz) {
        Log.e("zss", "一键登录注册：" + bundlewzz);
        // Expects a non-null bundle; phone and token are stored before the result is set and the
        // activity closes.
        SPUtils.putPhoneToList(mLoginAuthActivity, bundlewzz.getString("phone"), bundlewzz.getString("token"));
        Intent datawzz = new Intent();
        datawzz.putExtra("realNameLimitData", bundlewzz.getString("realNameLimitData"));
        datawzz.putExtra("uid", bundlewzz.getString("uid"));
        datawzz.putExtra("account", bundlewzz.getString("account"));
        datawzz.putExtra("token", bundlewzz.getString("token"));
        datawzz.putExtra("phone", bundlewzz.getString("phone"));
        // The extras mirror the bundle keys and reach whichever caller started LoginAuthActivity
        // for a result.
        mLoginAuthActivity.setResult(Activity.RESULT_OK, datawzz);
        mLoginAuthActivity.finish();

    }

    @Override
    public void loginOnsuccess(TgPlatFormListener Listener, Bundle bundle) {
        BaseZHwanCore.sendLog("一键登录成功：" + bundle);
        SPUtils.putPhoneToList(mLoginAuthActivity, bundle.getString("phone"), bundle.getString("token"));
        Intent data = new Intent();
        data.putExtra("realNameLimitData", bundle.getString("realNameLimitData"));
        data.putExtra("uid", bundle.getString("uid"));
        data.putExtra("account", bundle.getString("account"));
        // Unlike registOnsuccess, a missing token becomes the text "null" here, because null + ""
        // yields that string.
        data.putExtra("token", bundle.getString("token") + "");
        data.putExtra("phone", bundle.getString("phone"));
        mLoginAuthActivity.setResult(Activity.RESULT_OK, data);
        mLoginAuthActivity.finish();
    }

    @Override
    public void setOnfailture(int code, String msg) {
        // login_fail and register_fail are handled the same way; any other code is ignored and
        // leaves the session fields as they are.
        if (RyLoginPresenter.login_fail == code) { //账号形式提交登录提示
            //3錯誤提示
            if (actionDialog == null) {
                actionDialog = new RyShowActionDialog(mLoginAuthActivity);
            }
            if (!actionDialog.isShowing()) {
                actionDialog.show();
                actionDialog.setActionText(msg);
                actionDialog.setCancelable(false);
            }
            LoginInfomayi.zhognshangToken = "";
            LoginInfomayi.age = -1;

        } else if (RyLoginPresenter.register_fail == code) {
            //錯誤提示
            if (actionDialog == null) {
                actionDialog = new RyShowActionDialog(mLoginAuthActivity);
            }
            if (!actionDialog.isShowing()) {
                actionDialog.show();
                actionDialog.setActionText(msg);
                actionDialog.setCancelable(false);
            }
            LoginInfomayi.zhognshangToken = "";
            LoginInfomayi.age = -1;
        }
    }

    @Override
    public void findTempAccountSuccess(Bundle data) {

    }

    @Override
    public void setAutoAccount(TgPlatFormListener Listener, Bundle bundle, String name, String pwd) {

    }
}
