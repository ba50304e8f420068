/*
 * Drives account registration, password or SMS-code login, one-tap phone-auth login, SMS code
 * requests and password recovery for a login view. Each public method fills a LoginInfomayi
 * request from the InitBeanmayi settings, hands it to RequestManager with an anonymous
 * RequestCallBack, and turns the server's JSON reply into a call on the view: setOnfailture with
 * an integer code, or registOnsuccess/loginOnsuccess with a Bundle. When the reply's status is
 * true, the handlers write account, uid and token into static LoginInfomayi fields, store a JSON
 * summary via setOufo, persist the login, request the user's age and send statistics. When it is
 * false, they clear the token and set age to -1. These static fields on LoginInfomayi and
 * ZsPlatform are shared, so each call's result is visible to every later call.
 */
package com.bravaRa.view.presenter;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;

import com.lanvadex.core.RequestCallBack;
import com.lanvadex.core.RequestManager;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.api.DeviceMonitorUtil;
import com.lanvadex.msdk.api.GameTimeStatisticUtil;
import com.lanvadex.msdk.api.InitBeanmayi;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.listener.TgPlatFormListener;
import com.lanvadex.msdk.api.sdk.ZsPlatform;
import com.soldano.report.ZsReport;
import com.bravaRa.view.com.RyLoginWelcomeDialog;
import com.bravaRa.view.imview.RyLoginView;

import java.sql.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>实现登录presenter<p>
 */
public class RyLoginPresenter extends RyBasePresenter<RyLoginView> {
    /**
     * View that every callback reports to. It is set only by the constructor, and the callbacks
     * dereference it without a null check.
     */
    public RyLoginView loginview;
    /**
     * Codes passed as the first argument of the view's setOnfailture. That one method also
     * receives the success codes SEND_CODE_SECCUSS and CHANGE_PWD_SECCUSS, so the view has to
     * branch on the code rather than treat every call as an error.
     */
    public static final int register_fail = 1;
    public static final int get_account = 2;
    public static final int login_fail = 3;

    public static final int FIND_TEMP_ACCOUNT_FAIL=4;
    public static final int SEND_CODE_SECCUSS=5;
    public static final int CHANGE_PWD_SECCUSS=6;
    public static final int LOGIN_ERROR_THIRD=7;//快速登录异常



    /**
     * Keeps the view in loginview. The presenter holds no other per-instance state, because
     * results go to static fields.
     */
    public RyLoginPresenter(RyLoginView view) {
        this.loginview = view;
    }

    /**
     * 注册时 登录
     *
     * @param context       上下文
     * @param rManager      网络请求
     * @param loginListener 回调方法
     * @param names         账号
     * @param pw            密码
     * @param isAuto        是否自动注册
     * @param init          初始化实体类
     */
    public void registerAccount(final Context context, final RequestManager rManager, final TgPlatFormListener loginListener, String names, final String pw, boolean isAuto, final InitBeanmayi init) {
        // Resets the static phone before each registration, so a phone left by an earlier login
        // does not survive. In this overload it stays empty even on success.
        LoginInfomayi.zhognshangPhone = "";
        final LoginInfomayi info = new LoginInfomayi();
        info.putUserName(names);
        // Only the encrypted password goes into the request. The plain pw stays final because the
        // success handler later puts it into the bundle under "password".
        info.putpwWord(OutilTool.encryptByPublic(pw));
        info.putthisIp(init.getWifiIp());
        info.putgameId(init.getGameid());
        info.putplamId(init.getplatform());
        info.putchannel(init.getchannel());
        info.putareaId(init.getarea());
        // pdata is computed once and kept final, so the request and the later logininfo and
        // loginPower statistics calls all carry the same value.
        final String pdata = OutilTool.addcommantinfo(context, init.getWifiIp(),init.getversion());
        info.putPdata(pdata);
        // The reply arrives in exactly one of the three callbacks. Every non-success path reports
        // register_fail together with a registration event whose isRegisterSuccess is "0".
        rManager.loginRegist(init, info, new RequestCallBack() {

            @Override
            public void onRequestTimeout(String content) {
                loginview.setOnfailture(register_fail, "网络超时");
                final HashMap<String, String> params = new HashMap<>();
                params.put("isRegisterSuccess", "0");
                params.put("registerType", "mobile");
                ZsReport.getInstance().onRegisterEvent(context, params);
            }

            @Override
            public void onRequestSuccess(String content) {

                try {
                    // The login time (current epoch millis, which java.sql.Date.getTime returns
                    // unchanged) and memory are recorded before parsing, so they are set even when
                    // the reply turns out to be malformed.
                    Date d1 = new Date(System.currentTimeMillis());
                    init.setLogintime2(d1.getTime());
                    init.setLoginmemory2(OutilTool.getMemory(context));

                    JSONObject jo = new JSONObject(content);
                    // getBoolean throws a JSONException when "status" is missing or not a boolean.
                    // That sends control to the catch, which reports register_fail with the
                    // message "失败".
                    if (jo.getBoolean("status")) {
                        init.setStatus("1");
                        JSONObject jobj = new JSONObject(content).getJSONObject("info");
                        // "realnamelimit3" holds JSON text inside a string and is parsed on its
                        // own. If it is missing or not valid JSON, the rest of the success branch
                        // is skipped and the catch reports the failure.
                        JSONObject limit = new JSONObject(jobj.getString("realnamelimit3"));
                        String uid = jobj.getString("uid");
                        DeviceMonitorUtil.recordDevice(context, uid, init.getImei());
                        // Builds the summary {status, flag, url, info:{uid, account}} that
                        // mapToJson serializes into setOufo. On a false status, Oufo instead holds
                        // the server's raw "info" message.
                        HashMap<String,Object> smap = new HashMap<String, Object>();
                        HashMap<String,Object> infomap = new HashMap<String, Object>();
                        smap.put("status", jo.get("status"));
                        smap.put("flag", jo.get("flag"));
                        smap.put("url", jo.get("url"));
                        infomap.put("uid", jobj.get("uid"));
                        infomap.put("account", jobj.get("account"));
                        smap.put("info", infomap);
                        init.setOufo(OutilTool.mapToJson(smap));

                        // Asks the server for the age of this uid. The failure branch sets
                        // LoginInfomayi.age to -1 instead.
                        rManager.getUserAge(context, uid);
                        Bundle b = new Bundle();
                        b.putString("uid", "" + jobj.getString("uid"));
                        b.putString("token", "" + jobj.getString("token"));
                        b.putString("name", "" + jobj.getString("account"));
                        b.putString("account", "" + jobj.getString("account"));
                        b.putString("phone", jobj.getString("phone"));
                        b.putString("password", pw);
                        System.out.println("account:" + jobj.getString("account") + "   uid:" + jobj.getString("uid"));
                        // These static fields must be assigned before the setLoginInfo call below,
                        // because that call reads them back to persist the session.
                        LoginInfomayi.zhognshangAccount = jobj.getString("account");
                        LoginInfomayi.zhognshangUid = jobj.getString("uid");
                        LoginInfomayi.zhognshangToken = jobj.getString("token");
                        // Sends login statistics only after a true status, so uid and token are
                        // already set when it runs.
                        logininfo(rManager, context, init, pdata);
                        // optInt yields 0 when "realnamelimit" is absent or not numeric, so
                        // realNameLimit falls back to 0 instead of throwing.
                        ZsPlatform.realNameLimit = jobj.optInt("realnamelimit");
                        // The view receives the bundle with uid, token, name, account, phone and
                        // the plain password.
                        loginview.registOnsuccess(loginListener, b);

                        // Persists the uid, token and account just written to the static fields,
                        // together with the literal "1001".
                        OutilTool.setLoginInfo(context, "1001", LoginInfomayi.zhognshangUid, LoginInfomayi.zhognshangToken, LoginInfomayi.zhognshangAccount);
                        /**实名防沉迷**/
                        GameTimeStatisticUtil.recordGameLimitInfo(limit, uid, context, rManager);
                        // Shows a welcome dialog built from the account and uid, after the view
                        // has already been told of success.
                        RyLoginWelcomeDialog welcomeDialog = new RyLoginWelcomeDialog(context, jobj.getString("account"), jobj.getString("uid"));
                        welcomeDialog.show();

                        final HashMap<String, String> params = new HashMap<>();
                        params.put("isRegisterSuccess", "1");
                        params.put("registerType", "mobile");
                        ZsReport.getInstance().onRegisterEvent(context, params);
                    } else {
                        // On a false status, init status becomes "0", Oufo takes the server
                        // message, and the token is cleared. The same message is then shown
                        // through the view.
                        init.setStatus("0");
                        JSONObject jobj = new JSONObject(content);
                        init.setOufo("" + jobj.getString("info"));
                        LoginInfomayi.zhognshangToken = "";
                        LoginInfomayi.age=-1;
                        loginview.setOnfailture(register_fail, jobj.getString("info"));
                        final HashMap<String, String> params = new HashMap<>();
                        params.put("isRegisterSuccess", "0");
                        params.put("registerType", "mobile");
                        ZsReport.getInstance().onRegisterEvent(context, params);
                    }
                    // Runs after either branch of the status check. It does not run after a caught
                    // exception, a timeout or a network error.
                    loginPower(rManager, context, init, pdata);

                } catch (Exception e) {
                    // Catches any Exception, including runtime ones thrown by the calls above, and
                    // reports it as a failed registration.
                    loginview.setOnfailture(register_fail, "失败");
                    final HashMap<String, String> params = new HashMap<>();
                    params.put("isRegisterSuccess", "0");
                    params.put("registerType", "mobile");
                    ZsReport.getInstance().onRegisterEvent(context, params);
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestError(String content) {
                loginview.setOnfailture(register_fail, "网络错误");
                final HashMap<String, String> params = new HashMap<>();
                params.put("isRegisterSuccess", "0");
                params.put("registerType", "mobile");
                ZsReport.getInstance().onRegisterEvent(context, params);
            }
        }, true, isAuto);
    }

    /**
     * 手机号注册时的登录操作
     *
     * @param context       上下文
     * @param rManager      网络请求
     * @param loginListener 回调方法
     * @param names         账号
     * @param pw            密码
     * @param code          验证码
     * @param init          参数初始化bean
     */
    public void registerAccount(final Context context, final RequestManager rManager, final TgPlatFormListener loginListener, String names, final String pw, String code, final InitBeanmayi init) {
        // Clears the phone up front. This overload sets the phone again from the reply on success,
        // so it stays empty only on failure.
        LoginInfomayi.zhognshangPhone = "";
        final LoginInfomayi info = new LoginInfomayi();
        info.putUserName(names);
        info.putpwWord(OutilTool.encryptByPublic(pw));
        info.putthisIp(init.getWifiIp());
        info.putgameId(init.getGameid());
        info.putplamId(init.getplatform());
        info.putchannel(init.getchannel());
        info.putareaId(init.getarea());
        final String pdata = OutilTool.addcommantinfo(context, init.getWifiIp(), init.getversion());
        info.putPdata(pdata);
        // Same flow as the other registerAccount, but the verification code goes to the request.
        // The reported account, bundle name and dialog use "phone" instead of "account".
        rManager.loginRegist(init, info, code, new RequestCallBack() {

            @Override
            public void onRequestTimeout(String content) {
                loginview.setOnfailture(register_fail, "网络超时");
                final HashMap<String, String> params = new HashMap<>();
                params.put("isRegisterSuccess", "0");
                params.put("registerType", "mobile");
                ZsReport.getInstance().onRegisterEvent(context, params);
            }

            @Override
            public void onRequestSuccess(String content) {
                try {
                    Date d1 = new Date(System.currentTimeMillis());
                    init.setLogintime2(d1.getTime());
                    init.setLoginmemory2(OutilTool.getMemory(context));

                    JSONObject jo = new JSONObject(content);
                    if (jo.getBoolean("status")) {
                        init.setStatus("1");
                        JSONObject jobj = new JSONObject(content).getJSONObject("info");
                        JSONObject limit = new JSONObject(jobj.getString("realnamelimit3"));
                        String uid = jobj.getString("uid");
                        DeviceMonitorUtil.recordDevice(context, uid, init.getImei());
                        HashMap<String,Object> smap = new HashMap<String, Object>();
                        HashMap<String,Object> infomap = new HashMap<String, Object>();
                        smap.put("status", jo.get("status"));
                        smap.put("flag", jo.get("flag"));
                        smap.put("url", jo.get("url"));
                        infomap.put("uid", jobj.get("uid"));
                        // The summary's account is the phone number, unlike the first overload,
                        // which uses the account name.
                        infomap.put("account", jobj.get("phone"));
                        smap.put("info", infomap);
                        String str = OutilTool.mapToJson(smap);
                        LoginInfomayi.zhognshangPhone = jobj.getString("phone");
                        init.setOufo(str);

                        rManager.getUserAge(context, uid);
                        // This bundle carries only uid, token and name (the phone). There is no
                        // account, phone or password key as in the first overload.
                        Bundle b = new Bundle();
                        b.putString("uid", "" + jobj.getString("uid"));
                        b.putString("token", "" + jobj.getString("token"));
                        b.putString("name", "" + jobj.getString("phone"));
                        System.out.println("account:" + jobj.getString("account") + "   uid:" + jobj.getString("uid"));
                        LoginInfomayi.zhognshangAccount = jobj.getString("account");
                        LoginInfomayi.zhognshangUid = jobj.getString("uid");
                        LoginInfomayi.zhognshangToken = jobj.getString("token");
                        logininfo(rManager, context, init, pdata);
                        ZsPlatform.realNameLimit = jobj.optInt("realnamelimit");
                        loginview.registOnsuccess(loginListener, b);

                        /**实名防沉迷**/
                        GameTimeStatisticUtil.recordGameLimitInfo(limit, uid, context, rManager);
                        RyLoginWelcomeDialog welcomeDialog = new RyLoginWelcomeDialog(context, jobj.getString("phone"), jobj.getString("uid"));
                        welcomeDialog.show();

                        // Here the login is persisted after the dialog is shown. The static fields
                        // it reads are already assigned at this point.
                        OutilTool.setLoginInfo(context, "1001", LoginInfomayi.zhognshangUid, LoginInfomayi.zhognshangToken, LoginInfomayi.zhognshangAccount);
                        final HashMap<String, String> params = new HashMap<>();
                        params.put("isRegisterSuccess", "1");
                        params.put("registerType", "mobile");
                        ZsReport.getInstance().onRegisterEvent(context, params);
                    } else {
                        init.setStatus("0");
                        JSONObject jobj = new JSONObject(content);
                        init.setOufo("" + jobj.getString("info"));
                        LoginInfomayi.zhognshangToken = "";
                        LoginInfomayi.age=-1;
                        loginview.setOnfailture(register_fail, jobj.getString("info"));
                        final HashMap<String, String> params = new HashMap<>();
                        params.put("isRegisterSuccess", "0");
                        params.put("registerType", "mobile");
                        ZsReport.getInstance().onRegisterEvent(context, params);
                    }
                    loginPower(rManager, context, init, pdata);

                } catch (JSONException e) {
                    loginview.setOnfailture(register_fail, "失败");
                    final HashMap<String, String> params = new HashMap<>();
                    params.put("isRegisterSuccess", "0");
                    params.put("registerType", "mobile");
                    ZsReport.getInstance().onRegisterEvent(context, params);
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestError(String content) {
                loginview.setOnfailture(register_fail, "网络错误");
                final HashMap<String, String> params = new HashMap<>();
                params.put("isRegisterSuccess", "0");
                params.put("registerType", "mobile");
                ZsReport.getInstance().onRegisterEvent(context, params);
            }
        }, true);
    }

    /**
     * 执行登录操作
     *
     * @param context       上下文
     * @param rManager      网络请求
     * @param name          账号
     * @param password      密码
     * @param loginMethod   登录方式
     * @param smsCode       短信验证码
     * @param token         令牌
     * @param init          参数初始化bean
     * @param loginListener 回调
     */
    public void loginAccount(final Context context, final RequestManager rManager, String name, final String password, int loginMethod, String smsCode, String token, final InitBeanmayi init, final TgPlatFormListener loginListener) {
        final LoginInfomayi info = new LoginInfomayi();
        info.putUserName(name);
        info.putpwWord(OutilTool.encryptByPublic(password));
        info.putthisIp(init.getWifiIp());
        info.putgameId(init.getGameid());
        info.putplamId(init.getplatform());
        info.putchannel(init.getchannel());
        info.putareaId(init.getarea());
        info.putPkid(init.getPkid());
        final String pdata = OutilTool.addcommantinfo(context, init.getWifiIp(), init.getversion());

        info.putPdata(pdata);
        LoginInfomayi.zhognshangPhone = "";
        // loginMethod, smsCode and token are passed straight to loginRequst. Timeouts and errors
        // report login_fail and, unlike registration, send no register event.
        rManager.loginRequst(init, info,loginMethod,smsCode,token, new RequestCallBack() {

            @Override
            public void onRequestTimeout(String content) {
                loginview.setOnfailture(login_fail, "网络超时");
            }

            @Override
            public void onRequestSuccess(String content) {
                try {
                    Date d1 = new Date(System.currentTimeMillis());
                    init.setLogintime2(d1.getTime());
                    init.setLoginmemory2(OutilTool.getMemory(context));

                    JSONObject jo = new JSONObject(content);
                    if (jo.getBoolean("status")) {
                        init.setStatus("1");
                        JSONObject jobj = new JSONObject(content).getJSONObject("info");
                        JSONObject limit = new JSONObject(jobj.getString("realnamelimit3"));
                        String uid = jobj.getString("uid");
                        DeviceMonitorUtil.recordDevice(context, uid, init.getImei());

                        // Android's org.json getString returns a JSON null as the text "null". For
                        // example, phone "null" or "" falls back to the account name, and the
                        // static phone stays "" as set earlier.
                        String thisPhone = jobj.getString("phone");
                        if("null".equals(thisPhone) || "".equals(thisPhone)){
                            thisPhone = jobj.getString("account");
                        }else{
                            LoginInfomayi.zhognshangPhone = thisPhone;
                        }

                        HashMap<String,Object> smap = new HashMap<String, Object>();
                        HashMap<String,Object> infomap = new HashMap<String, Object>();
                        smap.put("status", jo.get("status"));
                        smap.put("flag", jo.get("flag"));
                        smap.put("url", jo.get("url"));
                        infomap.put("uid", jobj.get("uid"));
                        // The displayed account is thisPhone, which is either the real phone or
                        // the fallback account name chosen above.
                        infomap.put("account", thisPhone);
                        smap.put("info", infomap);
                        init.setOufo(OutilTool.mapToJson(smap));

                        rManager.getUserAge(context, uid);
                        Bundle b = new Bundle();
                        b.putString("uid", "" + jobj.getString("uid"));
                        b.putString("name", "" + thisPhone);
                        b.putString("account", "" + thisPhone);
                        b.putString("token", "" + jobj.getString("token"));
                        // "phone" holds the raw reply value, which may be "null" or empty, while
                        // "name" and "account" hold the fallback.
                        b.putString("phone", "" + jobj.getString("phone"));
                        b.putString("password",  password);
                        LoginInfomayi.zhognshangAccount = jobj.getString("account");
                        LoginInfomayi.zhognshangUid = jobj.getString("uid");
                        LoginInfomayi.zhognshangToken = jobj.getString("token");
                        logininfo(rManager, context, init, pdata);
                        ZsPlatform.realNameLimit = jobj.optInt("realnamelimit");

                        /**判断是否是新用户   1为新用户*/
                        if (jobj.optInt("is_new")==1){
                            loginview.registOnsuccess(loginListener, b);
                            final HashMap<String, String> params = new HashMap<>();
                            params.put("isRegisterSuccess", "1");
                            params.put("registerType", "mobile");
                            ZsReport.getInstance().onRegisterEvent(context, params);
                        }else {
                            loginview.loginOnsuccess(loginListener,b);
                        }
                        /**实名防沉迷**/
                        GameTimeStatisticUtil.recordGameLimitInfo(limit, uid, context, rManager);
                        RyLoginWelcomeDialog welcomeDialog = new RyLoginWelcomeDialog(context, thisPhone, jobj.getString("uid"));
                        welcomeDialog.show();
                        OutilTool.setLoginInfo(context, "1001", LoginInfomayi.zhognshangUid, LoginInfomayi.zhognshangToken, LoginInfomayi.zhognshangAccount);
                    } else {
                        JSONObject jobj = new JSONObject(content);
                        init.setStatus("0");
                        init.setOufo("" + jobj.getString("info"));
                        LoginInfomayi.zhognshangToken = "";
                        LoginInfomayi.age=-1;
                        loginview.setOnfailture(login_fail, "" + jobj.getString("info"));
                    }
                    loginPower(rManager, context, init, pdata);
                } catch (Exception e) {
                    loginview.setOnfailture(login_fail, "失败");
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestError(String content) {
                loginview.setOnfailture(login_fail, "网络错误");
            }

        }, true);
    }

    /**
     * Forwards init and pdata to statisticsLoginInfo with null as the second argument. Every call
     * site is inside a true-status branch.
     */
    public void logininfo(RequestManager rManager, Context context, InitBeanmayi init, String pdata) {
        rManager.statisticsLoginInfo(init, null, pdata);
    }

    /**
     * 快速登录
     * @param context
     * @param requestManager
     * @param authToken
     * @param maskPhone
     * @param loginListener 回调
     *
     */
    public void phoneAuthLogin(final Context context, final RequestManager requestManager,String authToken,String maskPhone, final  TgPlatFormListener loginListener){
        // Reads all request settings from the static ZsPlatform.init instead of a parameter, so
        // that bean must already be initialised. The username is the masked phone and the password
        // is empty.
        final LoginInfomayi info = new LoginInfomayi();
        info.putUserName(maskPhone);
        info.putpwWord("");
        info.putthisIp(ZsPlatform.init.getWifiIp());
        info.putgameId(ZsPlatform.init.getGameid());
        info.putplamId(ZsPlatform.init.getplatform());
        info.putchannel(ZsPlatform.init.getchannel());
        info.putareaId(ZsPlatform.init.getarea());
        info.putPkid(ZsPlatform.init.getPkid());
        final String pdata = OutilTool.addcommantinfo(context, ZsPlatform.init.getWifiIp(), ZsPlatform.init.getversion());
        info.putPdata(pdata);
        LoginInfomayi.zhognshangPhone = "";
        // The auth token is sent separately from info. There is no trailing boolean argument as in
        // the other request calls.
        requestManager.phoneAuthLogin(info, ZsPlatform.init,authToken, new RequestCallBack() {
            @Override
            public void onRequestSuccess(String content) {
                // Timestamp and memory are recorded outside the try, before any parsing.
                Date d1 = new Date(System.currentTimeMillis());
                ZsPlatform.init.setLogintime2(d1.getTime());
                ZsPlatform.init.setLoginmemory2(OutilTool.getMemory(context));
                try {
                    JSONObject jo = new JSONObject(content);
                    if (jo.getBoolean("status")) {
                        ZsPlatform.init.setStatus("1");
                        JSONObject jobj = new JSONObject(content).getJSONObject("info");
                        // optString returns "" when "realnamelimit3" is missing. The text is not
                        // parsed here but passed to the view in the bundle as "realNameLimitData",
                        // and no welcome dialog is shown.
                        String  realNameLimitData=jobj.optString("realnamelimit3");
                        String uid = jobj.getString("uid");
                        DeviceMonitorUtil.recordDevice(context, uid, ZsPlatform.init.getImei());

                        String thisPhone = jobj.getString("phone");
                        if("null".equals(thisPhone) || "".equals(thisPhone)){
                            thisPhone = jobj.getString("account");
                        }else{
                            LoginInfomayi.zhognshangPhone = thisPhone;
                        }

                        HashMap<String,Object> infomap = new HashMap<String, Object>();
                        infomap.put("uid", jobj.get("uid"));
                        infomap.put("account", thisPhone);
                        HashMap<String,Object> smap = new HashMap<String, Object>();
                        smap.put("status", jo.get("status"));
                        smap.put("flag", jo.get("flag"));
                        smap.put("url", jo.get("url"));
                        smap.put("info", infomap);
                        ZsPlatform.init.setOufo(OutilTool.mapToJson(smap));
                        requestManager.getUserAge(context, uid);
                        Bundle b = new Bundle();
                        b.putString("uid", "" + uid);
                        b.putString("name", "" + thisPhone);
                        b.putString("token", "" + jobj.getString("token"));
                        b.putString("realNameLimitData",realNameLimitData);
                        b.putString("account", "" + thisPhone);
                        b.putString("phone", "" + jobj.getString("phone"));
                        LoginInfomayi.zhognshangAccount = jobj.getString("account");
                        LoginInfomayi.zhognshangUid = jobj.getString("uid");
                        LoginInfomayi.zhognshangToken = jobj.getString("token");
                        logininfo(requestManager, context, ZsPlatform.init, pdata);
                        ZsPlatform.realNameLimit = jobj.optInt("realnamelimit");

                        /**本地保存账号信息*/
                        OutilTool.setLoginInfo(context, "1001", LoginInfomayi.zhognshangUid, LoginInfomayi.zhognshangToken, LoginInfomayi.zhognshangAccount);

                        /**判断是否是新用户   1为新用户*/
                        if (jobj.optInt("is_new")==1){
                            loginview.registOnsuccess(loginListener, b);
                            final HashMap<String, String> params = new HashMap<>();
                            params.put("isRegisterSuccess", "1");
                            params.put("registerType", "mobile");
                            ZsReport.getInstance().onRegisterEvent(context, params);
                        }else {
                            loginview.loginOnsuccess(loginListener,b);
                        }

                    } else {
                        JSONObject jobj = new JSONObject(content);
                        ZsPlatform.init.setStatus("0");
                        ZsPlatform.init.setOufo("" + jobj.getString("info"));
                        LoginInfomayi.zhognshangToken = "";
                        LoginInfomayi.age=-1;
                        loginview.setOnfailture(login_fail, "" + jobj.getString("info"));
                    }
                    // Passes null as the context, and loginPower does not forward its context
                    // anyway.
                    loginPower(requestManager, null, ZsPlatform.init, pdata);
                } catch (JSONException e) {
                    loginview.setOnfailture(login_fail, "失败");
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestTimeout(String errorMsg) {
                loginview.setOnfailture(login_fail, "网络超时");
            }

            @Override
            public void onRequestError(String errorMsg) {
                loginview.setOnfailture(login_fail, "网络错误");
            }
        });
    }

    /**
     * Sends the login-power statistics with init and pdata, and null as the second argument. It
     * runs after both true and false status replies.
     */
    public void loginPower(RequestManager rManager, Context context, InitBeanmayi init, String pdata) {
        rManager.statisticsLoginPower(init, null, pdata);
    }

    /**
     * Requests an SMS code for phone. type is forwarded to Smcode as is, and a null phone throws
     * at trim() before any request is made.
     */
    public void getSmsCode(String type, RequestManager requestManager, final String phone, final Context context) {

        String account = "";
        // ANDROID_ID is sent as the device number; the account is always empty.
        String deviceNumber = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        // A true status reports SEND_CODE_SECCUSS with the server's message. A false status
        // reports register_fail with the same message, and a timeout or error reports
        // register_fail with a fixed text.
        requestManager.Smcode(account, phone.trim(), deviceNumber, type, new RequestCallBack() {
            @Override
            public void onRequestSuccess(String content) {
                try {

                    // A reply missing "status" or "info" throws a JSONException, and the catch
                    // then shows the fixed message "验证码获取失败".
                    JSONObject jsonObject = new JSONObject(content);
                    boolean isSuccess = jsonObject.getBoolean("status");
                    String message = jsonObject.getString("info");
                    if (isSuccess) {
                        loginview.setOnfailture(SEND_CODE_SECCUSS,message);
                    } else {
                        loginview.setOnfailture(register_fail,message);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    loginview.setOnfailture(register_fail, "验证码获取失败");
                }
            }

            @Override
            public void onRequestTimeout(String errorMsg) {
                loginview.setOnfailture(register_fail, "网络超时");
            }

            @Override
            public void onRequestError(String errorMsg) {
                loginview.setOnfailture(register_fail, "网络出错误，请重试");
            }
        }, true);
    }


    /**
     * Submits phone, new password and checked code to findPwd. A true status reports
     * CHANGE_PWD_SECCUSS with the server message, and every other outcome reports register_fail.
     * loginListener is not passed on.
     */
    public void findPWD(Context context,RequestManager rManager, final TgPlatFormListener loginListener,String phone,String pwd,String checkedCode) {
        rManager.findPwd(context, phone, pwd,checkedCode, new RequestCallBack() {

            @Override
            public void onRequestError(String errorMsg) {
                loginview.setOnfailture(register_fail, "网络出错误，请重试");
            }

            @Override
            public void onRequestSuccess(String args) {
                try {

                    // A missing "status" or "info" key lands in the catch, which shows "找回密码失败"
                    // instead of the server message.
                    JSONObject jsonObject = new JSONObject(args);
                    boolean isSuccess = jsonObject.getBoolean("status");
                    String message = jsonObject.getString("info");
                    if (isSuccess) {
                        loginview.setOnfailture(CHANGE_PWD_SECCUSS,message);
                    } else {
                        loginview.setOnfailture(register_fail,message);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    loginview.setOnfailture(register_fail, "找回密码失败");
                }
            }

            @Override
            public void onRequestTimeout(String errorMsg) {
                loginview.setOnfailture(register_fail, "网络超时");
            }
        });
    }
}
