/*
 * NaNoSDK uses this plugin for user actions. It keeps the activity it was built with and passes
 * that activity to SoldaNoSDK on every login, logout, exit and extra-data call.
 */
package com.lanrinex.nanobox;

import android.app.Activity;

import com.lanrinex.nanobox.log.NaNoLog;
import com.lanrinex.nanobox.param.UserExtraData;
import com.lanrinex.nanobox.verify.LoginResult;

/**
 * User plugin for NaNoSDK; every call is forwarded to the SoldaNoSDK singleton.
 */
public class SoldaNoUser extends NaNoUserAdapter {

    /**
     * Activity passed along on every forwarded call for the life of the plugin.
     */
    private Activity mActivity;
    // 支持方法的列表
    private String[] supprotMethodStrings = new String[]{
            "login",
            "logout",
            "exit",
            "submitExtraData",
    };

    /**
     * Construction starts SoldaNoSDK initialisation with NaNoSDK's params, so NaNoSDK's activity
     * and params must be ready first.
     */
    public SoldaNoUser(Activity activity) {
        mActivity = activity;

        // 初始化sdk
        SoldaNoSDK.getInstance().initSDK(NaNoSDK.getInstance().getSDKParams());
    }


    /**
     * @param methodName 测试用户插件是否支持某方法
     * @return true: 支持，false:不支持
     */
    @Override
    public boolean isSupportMethod(String methodName) {
        // Uses an exact, case-sensitive match against the list. Null gives false because
        // equals(null) is false.
        boolean isSupport = false;
        for (String method : supprotMethodStrings) {
            if (method.equals(methodName)) {
                isSupport = true;
                break;
            }
        }

        return isSupport;
    }

    /**
     * 登录接口
     */
    @Override
    public void login() {
        SoldaNoSDK.getInstance().login(mActivity);
    }

    /**
     * 登出接口
     */
    @Override
    public void logout() {
        SoldaNoSDK.getInstance().logout(mActivity);
    }

    /**
     * 退出sdk
     */
    @Override
    public void exit() {
        SoldaNoSDK.getInstance().exitSDK(mActivity);
    }

    /**
     * 提交额外信息给sdk, 一般包含服务器，角色信息等
     */
    @Override
    public void submitExtraData(UserExtraData data) {
        SoldaNoSDK.getInstance().submitExtraData(mActivity,data);
    }



    /**
     * 验证回调接口
     */
    @Override
    public void onPostAuth(int code, LoginResult result) {
        super.onPostAuth(code, result);
        // Code 0 is only logged here; the base handling in super runs for every code.
        if (code == 0) {
            NaNoLog.d("验证失败");

        }
    }


}
