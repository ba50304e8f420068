/*
 * Chooses between one-tap phone-number login and the SDK's own login dialogs. doAliAuthLogin reads
 * a package name from the config file and asks the server for a key for that package. Only when
 * that key arrives does it build a PhoneNumberAuthHelper, check the environment and request a
 * login token. A missing package name, and each failure on the way, falls back to
 * showTraditionalLoginDialog. That method picks one of three dialogs from the locally saved
 * account and phone lists. It gives them a listener that records the login event and forwards the
 * result to the ZsPlatform.
 */
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.lanvadex.core.RequestCallBack;
import com.lanvadex.core.RequestManager;
import com.lanvadex.db.ConversionEventBean;
import com.lanvadex.means.OutilString;
import com.lanvadex.means.OutilTool;
import com.lanvadex.means.SPUtils;
import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.api.ConversionMonitor;
import com.lanvadex.msdk.api.InitBeanmayi;
import com.lanvadex.msdk.api.UserInfoBean;
import com.lanvadex.msdk.api.listener.RealNameSingleListener;
import com.lanvadex.msdk.api.listener.TgPlatFormListener;
import com.lanvadex.msdk.api.sdk.ZsPlatform;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.bravaRa.view.RyBaseDialog;
import com.bravaRa.view.RyConversionAccountLoginDialog;
import com.bravaRa.view.RyConversionAccountRegisterDialog;
import com.bravaRa.view.RyConversionPhoneLoginDialog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * INSTANCE is the only value, so the helper field below is one reference shared by every call of
 * doAliAuthLogin.
 */
public enum AliAuthLoginUtil {
    INSTANCE;

    /**
     * Assigned inside the key-request success callback and read back by the token listener, which
     * refers to this field rather than a local variable; a later successful key request replaces
     * the reference.
     */
    PhoneNumberAuthHelper mPhoneNumberAuthHelper;

    /**
     * 阿里云一键登录
     *
     * @param context      上下文
     * @param init         mayiinit参数
     * @param initListener 平台初始化监听
     * @param requestManager   网络请求类
     * @param enterType    游戏中心/应用中心
     * @param zsPlatform   平台对象，用于返回一键登录结果
     */
    public void doAliAuthLogin(
            final Context context,
            final InitBeanmayi init,
            final TgPlatFormListener initListener,
            final RequestManager requestManager,
            final int enterType,
            final ZsPlatform zsPlatform
    ) {
        // TextUtils.isEmpty treats both an absent property (null) and an empty one alike, so
        // either skips the key request and goes straight to the traditional dialog with one-tap
        // disabled.
        final String phoneAuthPackage = OutilTool.readPropertites(context, OutilString.CONFIG_FILE).getProperty("phone_auth_package");

        if (!TextUtils.isEmpty(phoneAuthPackage)) {

            // Each outcome of the asynchronous key request below leads to either the one-tap flow
            // or the traditional dialog; the caller returns before any of them happens.
            BaseZHwanCore.sendLog("一键登录包名：" + phoneAuthPackage);

            //获取密钥请求
            requestManager.getAliPhoneAuthKey(phoneAuthPackage, new RequestCallBack() {
                @Override
                public void onRequestSuccess(String response) {
                    try {
                        // The key request returns JSON; only a non-empty "info" value starts
                        // one-tap login. An empty "info", a reply that is not JSON, a request
                        // error or a timeout shows the traditional dialog instead.
                        JSONObject json = new JSONObject(response);
                        String info = json.optString("info");
                        if (!TextUtils.isEmpty(info)) {

                            // The wrapper pairs the caller's context with the configured package
                            // name, and the same wrapper instance is later passed to
                            // getLoginToken.
                            AliContextWrapper contextWrapper = new AliContextWrapper(context, phoneAuthPackage);
                            // The listener drives a staged flow. checkEnvAvailable, called further
                            // down, produces a callback whose environment code starts
                            // getLoginToken. The token-success code then closes the login page and
                            // detaches this listener.
                            mPhoneNumberAuthHelper = PhoneNumberAuthHelper.getInstance(contextWrapper, new TokenResultListener() {
                                        @Override
                                        public void onTokenSuccess(String jsonResult) {
                                            BaseZHwanCore.sendLog("本机号码一键登录 TokenResultListener: " + jsonResult);
                                            TokenRet ret = TokenRet.fromJson(jsonResult);
                                            if ("600024".equals(ret.getCode())) { // 检测环境结果
                                                BaseZHwanCore.sendLog("支持使用本机号码一键登录");
                                                mPhoneNumberAuthHelper.getLoginToken(
                                                        contextWrapper, 5000);//5000 调用取号接口超时时间
                                            } else if ("600001".equals(ret.getCode())) {  // 唤起授权页返回结果
                                                BaseZHwanCore.sendLog("唤起授权页成功");
                                            } else if ("600000".equals(ret.getCode())) { // 获取 token 成功
                                                Log.i("zss", "获取token成功");
                                                // On token success this listener only closes the
                                                // page and clears itself; it does not read the token
                                                // from ret.
                                                mPhoneNumberAuthHelper.quitLoginPage();
                                                mPhoneNumberAuthHelper.setAuthListener(null);
                                            }
                                        }

                                        @Override
                                        public void onTokenFailed(String jsonResult) {
                                            Log.e("zssdk", "****** onTokenFail:" + jsonResult);
                                            TokenRet ret = TokenRet.fromJson(jsonResult);
                                            // Only failure code "700000" opens the fallback dialog
                                            // with one-tap allowed (true); every other failure
                                            // code, like every other fallback in this method,
                                            // passes false.
                                            boolean isLoginActivityShow = "700000".equals(ret.getCode());
                                            showTraditionalLoginDialog(
                                                    context,
                                                    init,
                                                    initListener,
                                                    enterType,
                                                    zsPlatform,
                                                    isLoginActivityShow,
                                                    requestManager
                                            );


                                        }
                                    }
                            );

                            // The server's key is handed to the helper before the environment
                            // check starts; the check's result comes back later through the
                            // listener above.
                            mPhoneNumberAuthHelper.setAuthSDKInfo(info);
                            mPhoneNumberAuthHelper.getReporter().setLoggerEnable(true); // 开启数据统计
                            mPhoneNumberAuthHelper.checkEnvAvailable(1);  // 检测当前环境是否支持一键登录
                        } else {
                            showTraditionalLoginDialog(context, init, initListener, enterType, zsPlatform, false, requestManager);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showTraditionalLoginDialog(context, init, initListener, enterType, zsPlatform, false, requestManager);
                    }
                }

                @Override
                public void onRequestError(String errorMsg) {
                    showTraditionalLoginDialog(context, init, initListener, enterType, zsPlatform, false, requestManager);
                }

                @Override
                public void onRequestTimeout(String errorMsg) {
                    showTraditionalLoginDialog(context, init, initListener, enterType, zsPlatform, false, requestManager);
                }
            });
        } else {
            //没有一键登录密钥参数
            BaseZHwanCore.sendLog("没有一键登录参数，使用普通登录");
            showTraditionalLoginDialog(
                    context,
                    init,
                    initListener,
                    enterType,
                    zsPlatform,
                    false,
                    requestManager
            );
        }
    }

    /**
     * 展示普通登录弹窗
     *
     * @param context              上下文
     * @param init                 mayiinit参数
     * @param initListener         平台初始化监听
     * @param enterType            游戏中心/应用中心
     * @param zsPlatform           平台对象，用于返回一键登录结果
     * @param allowPhoneAuthLogin  是否允许使用本机号码一键登录
     * @param requestManager       网络请求类
     */
    private void showTraditionalLoginDialog(
            Context context,
            InitBeanmayi init,
            TgPlatFormListener initListener,
            int enterType,
            ZsPlatform zsPlatform,
            boolean allowPhoneAuthLogin,
            RequestManager requestManager
    ) {
        //判断有没有记住的
        List<UserInfoBean> userToList = SPUtils.getUserToList(context);
        // The saved-account list read just above takes priority; this phone list only matters when
        // that list is null or empty.
        List<UserInfoBean> phoneFromList = SPUtils.getPhoneFromList(context);//检测手机号码免密列表的信息
        // One listener instance is shared by whichever dialog is shown. Its failure and
        // third-party callbacks only log, so only onCallback_sucees records an event and reaches
        // zsPlatform.
        RealNameSingleListener realNameSingleListener = new RealNameSingleListener() {
            @Override
            public void onCallback_sucees(int loginType, Bundle bundle) {
                Log.e("zss", "onCallback_sucees, Code: " + loginType + "    Bundle: " + bundle);
                // Assumes a non-null bundle with a "uid" entry. loginType 1 is reported to the
                // platform as false, and every other value as true.
                ConversionMonitor.INSTANCE.recordEvent(context, bundle.getString("uid"), ConversionEventBean.LOGIN_SUCCESS);
                zsPlatform.loginCallBack(loginType != 1, bundle);
            }

            @Override
            public void onCallback_fail(int loginType, Bundle bundle) {
                Log.e("zss", "onCallback_fail");
            }

            @Override
            public void onCallbackThirdLogin(int loginType, Bundle bundle, RyBaseDialog ryBaseDialog) {
                Log.e("zss", "onCallback_fail");
            }
        };
        // Dialog choice works in order: saved accounts give the account-login dialog, otherwise
        // saved phone entries give the phone-login dialog, otherwise the register dialog. For
        // example, no saved accounts and two saved phones show RyConversionPhoneLoginDialog. All
        // three dialogs receive the same allowPhoneAuthLogin flag and listener.
        if (userToList != null && userToList.size() > 0) {
            //记住的账号
            new RyConversionAccountLoginDialog(
                    context,
                    initListener,
                    init,
                    requestManager,
                    enterType,
                    zsPlatform,
                    allowPhoneAuthLogin,
                    realNameSingleListener).show();
            //场景账号登录dialog
        } else if (phoneFromList != null && phoneFromList.size() > 0) {
            new RyConversionPhoneLoginDialog(
                    context,
                    initListener,
                    init,
                    requestManager,
                    enterType,
                    zsPlatform,
                    allowPhoneAuthLogin,
                    realNameSingleListener).show();
        }//判断是否有免验证码登录的手机号码，场景修改
        else {
            //场景账号 手机号码注册登录dialog
            new RyConversionAccountRegisterDialog(
                    context,
                    initListener,
                    init,
                    requestManager,
                    enterType,
                    zsPlatform,
                    allowPhoneAuthLogin,
                    realNameSingleListener).show();
        }
    }

}
