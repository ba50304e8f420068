/*
 * Builds a form-field map for each server call and hands it to post. post adds the session fields,
 * encodes the map, sends it from a pool of three daemon threads and returns the outcome to the
 * caller's RequestCallBack through a main-looper Handler. Login, registration and statistics calls
 * start from initFields, which reads the game, channel and device identifiers from InitBeanmayi;
 * loginFields and loginStatFields then add their own keys. Age lookups are counted in agePending
 * so that afterUserAge can hold work until every answer has arrived, whether it succeeded or
 * failed. The decrement and the queued work run on the main thread, where every callback is
 * delivered.
 */
package com.lanvadex.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lanvadex.means.OutilInfo;
import com.lanvadex.means.OutilString;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.api.InitBeanmayi;
import com.lanvadex.msdk.api.LoginInfomayi;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The SDK's requests to its server. Each request posts form fields
 * (application/x-www-form-urlencoded, UTF-8) to OutilString.BASE_DOMAIN + its path on a background
 * thread and answers its RequestCallBack on the main thread: onRequestSuccess(body) on HTTP 200,
 * onRequestTimeout on a socket timeout, onRequestError on any other failure. Every request also
 * carries the session fields uid, token and gid (LoginInfomayi) unless it sets them itself.
 * Passwords travel encoded by OutilTool.encryptByPublic.
 *
 * Paths (reply JSON: {"status": true|false, "info": ...}):
 *   api/user/register          loginRegist(init, info, cb, b, isAuto)   account registration
 *   api/user/register_phone    loginRegist(init, info, code, cb, b)     phone + SMS code registration
 *   api/user/login             loginRequst                              account (1) or phone + SMS code (2) login
 *   api/user/phone_auth_login  phoneAuthLogin                           one-tap login with the auth token
 *   api/phone_auth/key         getAliPhoneAuthKey                       one-tap SDK key
 *   api/sms/send               Smcode                                   SMS code
 *   api/user/bind_phone        Smbangding                               bind a phone
 *   api/user/find_pwd          findPwd                                  reset a password by SMS code
 *   api/user/change_pwd        changePwd
 *   api/user/age               getUserAge                               sets LoginInfomayi.age
 *   api/user/realname          realname
 *   api/user/ignore_bind_tip   ignoreUserLoginDays
 *   api/user/online_time       onlineTime                               play time of today
 *   api/stat/login_info        statisticsLoginInfo
 *   api/stat/login_power       statisticsLoginPower
 *   api/stat/test_log          uploadTestLogDataTrack
 *   api/stat/conversion        sendConversionData
 *   api/kefu/info              getFloatKefuInfo                         customer-service contacts
 *   api/alipay/get             getAlipayAccount
 *   api/alipay/bind            bindAlipayAccount
 *   api/cashout/config         getCashOutConfig
 *   api/cashout/submit         submitCashOut
 *   api/message/list           getMessageList                           the user's messages, newest first
 *   api/message/read           readMessage
 *   api/message/unread         getUnreadCount                           info: {count}
 *   api/pay/create_order       createOrder                              info: {orderid, url of the cashier page}
 *   api/pay/status             checkPayStatus                           info "1" when paid
 *   api/game/info              sendGameInfo                             role and server events
 */
public class RequestManager {

    /** Connect and read timeout in milliseconds. */
    static int timeout = 15000;

    /**
     * Three worker threads, so at most three requests are in flight at once and later ones wait in
     * the pool's queue.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "sdk-request");
            t.setDaemon(true);
            return t;
        }
    });

    /**
     * Kept for the life of the manager; initFields uses it to look up the device id.
     */
    private final Context context;

    /** Age requests not answered yet, and what waits for their answers (main thread). */
    private int agePending;
    /**
     * afterUserAge fills this while agePending is above zero, and ageAnswered drains it when the
     * count returns to zero.
     */
    private final List<Runnable> afterAge = new ArrayList<>();

    public RequestManager(Context context) {
        this.context = context;
    }

    // ---------------------------------------------------------------- login and account

    public void loginRegist(InitBeanmayi init, LoginInfomayi info, RequestCallBack cb, boolean b, boolean isAuto) {
        Map<String, String> f = loginFields(init, info);
        // isAuto goes out as the string 1 or 0.
        f.put("is_auto", isAuto ? "1" : "0");
        post("api/user/register", f, cb);
    }

    public void loginRegist(InitBeanmayi init, LoginInfomayi info, String code, RequestCallBack cb, boolean b) {
        Map<String, String> f = loginFields(init, info);
        // For phone registration the user name is sent as the phone field, next to the SMS code.
        f.put("phone", info.getUserName());
        f.put("code", code);
        post("api/user/register_phone", f, cb);
    }

    public void loginRequst(InitBeanmayi init, LoginInfomayi info, int loginMethod, String smsCode, String token, RequestCallBack cb, boolean b) {
        Map<String, String> f = loginFields(init, info);
        // loginMethod goes out as decimal text, 1 or 2 as in the class table. code and login_token
        // are sent even when null, because encode turns a null value into an empty one.
        f.put("login_method", String.valueOf(loginMethod));
        f.put("code", smsCode);
        f.put("login_token", token);
        post("api/user/login", f, cb);
    }

    public void phoneAuthLogin(LoginInfomayi info, InitBeanmayi init, String authToken, RequestCallBack cb) {
        Map<String, String> f = loginFields(init, info);
        f.put("auth_token", authToken);
        post("api/user/phone_auth_login", f, cb);
    }

    public void getAliPhoneAuthKey(String phoneAuthPackage, RequestCallBack cb) {
        Map<String, String> f = new HashMap<>();
        // Only the package field is set here; post adds uid, token and gid.
        f.put("package", phoneAuthPackage);
        post("api/phone_auth/key", f, cb);
    }

    public void Smcode(String account, String phone, String deviceId, String type, RequestCallBack cb, boolean b) {
        Map<String, String> f = new HashMap<>();
        f.put("account", account);
        f.put("phone", phone);
        // The device id goes out under did, the same key initFields uses.
        f.put("did", deviceId);
        f.put("type", type);
        post("api/sms/send", f, cb);
    }

    public void Smbangding(String smsCode, String account, String phone, String deviceId, RequestCallBack cb, boolean b) {
        Map<String, String> f = new HashMap<>();
        f.put("code", smsCode);
        f.put("account", account);
        f.put("phone", phone);
        f.put("did", deviceId);
        post("api/user/bind_phone", f, cb);
    }

    public void findPwd(Context context, String phone, String pwd, String checkedCode, RequestCallBack cb) {
        Map<String, String> f = new HashMap<>();
        f.put("phone", phone);
        // encryptByPublic throws IllegalStateException on a key or cipher failure, and a null pwd
        // throws too. Either way the exception escapes on the calling thread before any request is
        // queued.
        f.put("password", OutilTool.encryptByPublic(pwd));
        f.put("code", checkedCode);
        post("api/user/find_pwd", f, cb);
    }

    public void changePwd(String type, String oldPwd, String newPwd, boolean b, RequestCallBack cb) {
        Map<String, String> f = new HashMap<>();
        f.put("type", type);
        // Each password is encrypted on its own, so each field holds its own Base64 block.
        f.put("old_password", OutilTool.encryptByPublic(oldPwd));
        f.put("password", OutilTool.encryptByPublic(newPwd));
        post("api/user/change_pwd", f, cb);
    }

    /** Asks the server for the user's age and keeps it in LoginInfomayi.age (-1 when unknown). */
    public void getUserAge(Context context, final String uid) {
        // The count goes up before the request is queued, so an afterUserAge call made right after
        // this waits for this answer.
        agePending++;
        Map<String, String> f = new HashMap<>();
        f.put("uid", uid);
        post("api/user/age", f, new RequestCallBack() {
            @Override
            public void onRequestSuccess(String body) {
                try {
                    JSONObject jo = new JSONObject(body);
                    JSONObject info = jo.optJSONObject("info");
                    // The age is stored only if the same user is still logged in. A reply for an
                    // earlier uid is dropped but still counts as answered.
                    if (uid.equals(LoginInfomayi.zhognshangUid)) {
                        // A false status or a missing info gives -1, and so does an info without
                        // an age key, through optInt's default. For example, {status:true,
                        // info:{age:17}} gives 17.
                        LoginInfomayi.age = jo.optBoolean("status") && info != null ? info.optInt("age", -1) : -1;
                    }
                } catch (Exception e) {
                    BaseZHwanCore.sendLog("getUserAge: " + e);
                }
                // This is called after the try, so a parse error still releases the waiting work.
                ageAnswered();
            }

            @Override
            public void onRequestTimeout(String msg) {
                BaseZHwanCore.sendLog("getUserAge: " + msg);
                ageAnswered();
            }

            @Override
            public void onRequestError(String msg) {
                BaseZHwanCore.sendLog("getUserAge: " + msg);
                ageAnswered();
            }
        });
    }

    /** Runs r once every age asked for has been answered, at once when none is pending. */
    public void afterUserAge(Runnable r) {
        // Example: with two age requests pending, r is queued and runs when the second answer
        // arrives, not the first.
        if (agePending == 0) {
            r.run();
        } else {
            afterAge.add(r);
        }
    }

    private void ageAnswered() {
        // With the pre-decrement, the queue is drained only when the count reaches zero.
        if (--agePending == 0) {
            // Copying and clearing first lets a queued Runnable start a new age request and queue
            // more work without changing the list being iterated. Work queued that way does not
            // run in this pass.
            List<Runnable> waiting = new ArrayList<>(afterAge);
            afterAge.clear();
            for (Runnable r : waiting) {
                r.run();
            }
        }
    }

    public void realname(String name, String idCard, boolean b, RequestCallBack cb) {
        Map<String, String> f = new HashMap<>();
        f.put("name", name);
        f.put("idcard", idCard);
        post("api/user/realname", f, cb);
    }

    public void ignoreUserLoginDays(InitBeanmayi init) {
        // Only the init fields and the session fields are sent, and the result only goes to the
        // log.
        post("api/user/ignore_bind_tip", initFields(init), log("ignoreUserLoginDays"));
    }

    public void onlineTime(String uid, int gameTime, RequestCallBack cb) {
        Map<String, String> f = new HashMap<>();
        f.put("uid", uid);
        // gameTime is sent as decimal text.
        f.put("game_time", String.valueOf(gameTime));
        post("api/user/online_time", f, cb);
    }

    // ---------------------------------------------------------------- statistics

    public void statisticsLoginInfo(InitBeanmayi init, String extra, String pdata) {
        post("api/stat/login_info", loginStatFields(init, extra, pdata), log("statisticsLoginInfo"));
    }

    public void statisticsLoginPower(InitBeanmayi init, String extra, String pdata) {
        post("api/stat/login_power", loginStatFields(init, extra, pdata), log("statisticsLoginPower"));
    }

    public void uploadTestLogDataTrack(HashMap<String, String> params) {
        // The caller's map is copied because post adds uid, token and gid to the map it receives.
        post("api/stat/test_log", new HashMap<>(params), log("uploadTestLogDataTrack"));
    }

    public void sendConversionData(String uid, String time, int event) {
        Map<String, String> f = new HashMap<>();
        f.put("uid", uid);
        f.put("time", time);
        // event goes out as decimal text; time is passed through unchanged.
        f.put("event", String.valueOf(event));
        post("api/stat/conversion", f, log("sendConversionData"));
    }

    // ---------------------------------------------------------------- user centre

    public void getFloatKefuInfo(String type, RequestCallBack cb, boolean b) {
        Map<String, String> f = new HashMap<>();
        f.put("type", type);
        post("api/kefu/info", f, cb);
    }

    public void getAlipayAccount(RequestCallBack cb) {
        // With an empty map, the request carries only the uid, token and gid that post adds.
        post("api/alipay/get", new HashMap<String, String>(), cb);
    }

    public void bindAlipayAccount(String alipayAccount, String alipayName, RequestCallBack cb) {
        Map<String, String> f = new HashMap<>();
        f.put("alipay_account", alipayAccount);
        f.put("nickname", alipayName);
        post("api/alipay/bind", f, cb);
    }

    public void getCashOutConfig(int benefitActivityId, RequestCallBack cb) {
        Map<String, String> f = new HashMap<>();
        // Both ids in the cash-out calls go out as decimal text.
        f.put("activity_id", String.valueOf(benefitActivityId));
        post("api/cashout/config", f, cb);
    }

    public void submitCashOut(int cashOutTypeId, int cashOutMoneyId, RequestCallBack cb) {
        Map<String, String> f = new HashMap<>();
        f.put("paytype", String.valueOf(cashOutTypeId));
        f.put("money_id", String.valueOf(cashOutMoneyId));
        post("api/cashout/submit", f, cb);
    }

    public void getMessageList(RequestCallBack cb) {
        post("api/message/list", new HashMap<String, String>(), cb);
    }

    public void readMessage(String msgId, RequestCallBack cb) {
        Map<String, String> f = new HashMap<>();
        f.put("msg_id", msgId);
        post("api/message/read", f, cb);
    }

    public void getUnreadCount(RequestCallBack cb) {
        post("api/message/unread", new HashMap<String, String>(), cb);
    }

    // ---------------------------------------------------------------- pay and game events

    public void createOrder(HashMap<String, String> order, RequestCallBack cb) {
        // The order is copied so that the session fields post adds do not end up in the caller's
        // map.
        post("api/pay/create_order", new HashMap<>(order), cb);
    }

    public void checkPayStatus(String orderid, String gameOrder, String gameid, RequestCallBack cb) {
        Map<String, String> f = new HashMap<>();
        f.put("orderid", orderid);
        f.put("gameOrder", gameOrder);
        // gid is set here from gameid, so post does not replace it with LoginInfomayi.gameId.
        f.put("gid", gameid);
        post("api/pay/status", f, cb);
    }

    public void sendGameInfo(String type, HashMap<String, String> data, RequestCallBack cb) {
        // data's own keys are kept, except type, which is overwritten. uid, token or gid supplied
        // in data keep their values, because post fills only keys that are absent.
        Map<String, String> f = new HashMap<>(data);
        f.put("type", type);
        post("api/game/info", f, cb);
    }

    // ---------------------------------------------------------------- helpers

    private Map<String, String> initFields(InitBeanmayi init) {
        Map<String, String> f = new HashMap<>();
        // gid comes from init.getGameid(), so requests built on initFields never take
        // LoginInfomayi.gameId.
        f.put("gid", init.getGameid());
        f.put("pid", init.getplatform());
        f.put("cid", init.getchannel());
        f.put("pkid", init.getPkid());
        f.put("appid", init.getAppid());
        f.put("pcid", init.getPcid());
        f.put("aid", init.getAdid());
        f.put("area", init.getarea());
        f.put("sdkver", init.getversion());
        f.put("imei", init.getImei());
        // The device id is read again for each request and is empty when the system has no
        // ANDROID_ID.
        f.put("did", new OutilInfo().getZsandroidid(context));
        return f;
    }

    private Map<String, String> loginFields(InitBeanmayi init, LoginInfomayi info) {
        // Starting from initFields means every login request also carries the game, channel and
        // device identifiers.
        Map<String, String> f = initFields(init);
        f.put("account", info.getUserName());
        f.put("password", info.getPwWord());
        f.put("ip", info.getThisIp());
        f.put("pdata", info.getPdata());
        return f;
    }

    private Map<String, String> loginStatFields(InitBeanmayi init, String extra, String pdata) {
        Map<String, String> f = initFields(init);
        f.put("extra", extra);
        f.put("pdata", pdata);
        // The numeric timing and memory values become decimal text; logintime3, status and oufo go
        // out as the strings InitBeanmayi returns.
        f.put("logintime1", String.valueOf(init.getLogintime1()));
        f.put("logintime2", String.valueOf(init.getLogintime2()));
        f.put("logintime3", init.getLogintime3());
        f.put("loginmemory1", String.valueOf(init.getLoginmemory1()));
        f.put("loginmemory2", String.valueOf(init.getLoginmemory2()));
        f.put("status", init.getStatus());
        f.put("oufo", init.getOufo());
        return f;
    }

    /** Callback of the requests that have no caller waiting: the result goes to the SDK log. */
    private static RequestCallBack log(final String name) {
        // Each call makes a new callback bound to name, which prefixes every log line.
        return new RequestCallBack() {
            @Override
            public void onRequestSuccess(String body) {
                BaseZHwanCore.sendLog(name + ": " + body);
            }

            @Override
            public void onRequestTimeout(String msg) {
                BaseZHwanCore.sendLog(name + " timeout: " + msg);
            }

            @Override
            public void onRequestError(String msg) {
                BaseZHwanCore.sendLog(name + " error: " + msg);
            }
        };
    }

    private void post(final String path, final Map<String, String> fields, final RequestCallBack cb) {
        // Only absent keys are filled, so a caller's own uid, token or gid wins. A key present
        // with a null value also counts as set and is sent empty.
        if (!fields.containsKey("uid")) {
            fields.put("uid", LoginInfomayi.zhognshangUid);
        }
        if (!fields.containsKey("token")) {
            fields.put("token", LoginInfomayi.zhognshangToken);
        }
        if (!fields.containsKey("gid")) {
            fields.put("gid", LoginInfomayi.gameId);
        }
        // From here the map belongs to a worker thread, so callers must not change it after post
        // returns.
        final String url = OutilString.BASE_DOMAIN + path;
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setConnectTimeout(timeout);
                    conn.setReadTimeout(timeout);
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    // The body is encoded before the output stream opens, so an encoding failure
                    // reaches the generic catch and is reported as an error.
                    byte[] out = encode(fields).getBytes("UTF-8");
                    OutputStream os = conn.getOutputStream();
                    os.write(out);
                    os.close();
                    // This blocks until the status line arrives, under the read timeout.
                    int code = conn.getResponseCode();
                    // Only 200 counts as success. Other codes, even 204, reach onRequestError as
                    // text such as HTTP 204.
                    if (code == HttpURLConnection.HTTP_OK) {
                        // The body is read in full on the worker before posting to the main
                        // thread, so callbacks never do network I/O.
                        final String body = read(conn.getInputStream());
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                cb.onRequestSuccess(body);
                            }
                        });
                    } else {
                        fail(cb, false, "HTTP " + code);
                    }
                } catch (SocketTimeoutException e) {
                    // Connect and read timeouts both take this path. A null message becomes the
                    // text null through the concatenation.
                    fail(cb, true, "" + e.getMessage());
                } catch (Exception e) {
                    // Any other failure, such as a malformed URL or an I/O error, reports e's
                    // toString, which holds the class name and the message.
                    fail(cb, false, "" + e);
                } finally {
                    if (conn != null) {
                        // This runs on every path after the result has been posted, releasing the
                        // connection.
                        conn.disconnect();
                    }
                }
            }
        });
    }

    private static void fail(final RequestCallBack cb, final boolean timedOut, final String msg) {
        // A main-looper Handler puts failures on the same thread as successes.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (timedOut) {
                    cb.onRequestTimeout(msg);
                } else {
                    cb.onRequestError(msg);
                }
            }
        });
    }

    private static String encode(Map<String, String> fields) throws Exception {
        StringBuilder sb = new StringBuilder();
        // The LinkedHashMap keeps the source map's iteration order for this pass; a HashMap source
        // has no fixed order.
        for (Map.Entry<String, String> e : new LinkedHashMap<>(fields).entrySet()) {
            // Example: fields a=1 and b=x y, in that order, encode as a=1&b=x+y, because
            // URLEncoder turns a space into a plus.
            if (sb.length() > 0) {
                sb.append('&');
            }
            // A null value is sent as an empty value, so the key still appears, as key=.
            sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // The stream is copied in 4096-byte chunks until read returns -1 at its end.
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            bos.write(buf, 0, n);
        }
        in.close();
        // The body is decoded as UTF-8 whatever charset the response declares.
        return bos.toString("UTF-8");
    }
}
