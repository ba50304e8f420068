package com.lanvadex.msdk;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.bravaRa.view.RyBaseDialog;
import com.bravaRa.view.RyExitGamesDialog;
import com.bravaRa.view.RyWebViewDialog;
import com.lanvadex.core.RequestCallBack;
import com.lanvadex.core.RequestManager;
import com.lanvadex.core.floatview.view.FloatViewManager;
import com.lanvadex.means.OutilInfo;
import com.lanvadex.means.OutilString;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.api.DomainConfig;
import com.lanvadex.msdk.api.GameTimeStatisticUtil;
import com.lanvadex.msdk.api.InitBeanmayi;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.ZsConfig;
import com.lanvadex.msdk.api.listener.TgPlatFormListener;
import com.lanvadex.msdk.api.sdk.ZsPlatform;
import com.lanvadex.msdk.api.sdk.ZsPlatformPlugin;
import com.mobile.auth.gatewayauth.AliAuthLoginUtil;
import com.soldano.report.ReportData;
import com.soldano.report.ZsReport;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Properties;

/**
 * The SDK's entry for the game. Every result goes back through the TgPlatFormListener given to
 * init (code 1 = success).
 */
public class ZSwanCore extends BaseZHwanCore {

    /** Failure code of the callbacks. */
    private static final int FAIL = 2;

    /** The pay type stored with an order: the player pays on the server's cashier page. */
    private static final String PAY_TYPE = "cashier";

    /**
     * Created lazily by getInstance under the class lock.
     */
    private static ZSwanCore instance;

    /** The listener given to init; every callback goes to it. */
    public TgPlatFormListener platformInitListener;
    /** Hands finished logins back to the game. */
    public ZsPlatform zsPlatform;
    /** Answers the exit dialog. */
    public ZsPlatformPlugin zsPlatformPlugin;
    /** The game activity given to init. */
    public Activity activity;

    public static synchronized ZSwanCore getInstance() {
        if (instance == null) {
            instance = new ZSwanCore();
        }
        return instance;
    }

    /**
     * Reads the settings (ZSmultil) and the device into ZsPlatform.init and answers InitCallback.
     */
    public void init(Activity activity, String arg, TgPlatFormListener listener) {
        // The activity and listener are stored first, so even the failure callback below and every
        // later call use them.
        this.activity = activity;
        platformInitListener = listener;
        OutilTool.register(activity);
        // A missing ZSmultil gives empty Properties, which the gameId check catches.
        Properties settings = OutilTool.readPropertites(activity, OutilString.CONFIG_FILE);
        String gameId = settings.getProperty("gameId", "");
        if (TextUtils.isEmpty(gameId)) {
            sendLog("init: no settings in " + OutilString.CONFIG_FILE);
            // On this path nothing below is set, so ZsPlatform.init and requestManager keep
            // whatever they held before.
            listener.InitCallback(FAIL, message("读取配置文件失败"));
            return;
        }
        InitBeanmayi init = new InitBeanmayi();
        init.setGameid(gameId);
        init.setPkid(settings.getProperty("pkid", ""));
        init.setplatform(settings.getProperty("platform", ""));
        init.setAppid(settings.getProperty("appId", ""));
        init.setchannel(settings.getProperty("channel", ""));
        init.setPcid(settings.getProperty("pcid", ""));
        init.setarea(settings.getProperty("area", ""));
        init.setAdid(settings.getProperty("adid", ""));
        init.setversion(settings.getProperty("sdkVersion", ""));
        init.setImei(new OutilInfo().getZsandroidid(activity));
        init.setWifiIp(localIp());
        // login, pay and sendInfoAboutGame read ZsPlatform.init and requestManager, so they need a
        // successful init first.
        ZsPlatform.init = init;
        DomainConfig.INSTANCE.load(activity);
        ZsPlatform.requestManager = new RequestManager(activity);
        // A missing packType gives 0. A non-numeric one throws NumberFormatException out of init.
        ZsConfig.packType = Integer.parseInt(settings.getProperty("packType", "0"));
        ZsConfig.pkid = init.getPkid();
        LoginInfomayi.gameId = gameId;
        LoginInfomayi.plamId = init.getplatform();
        LoginInfomayi.channel = init.getchannel();
        LoginInfomayi.areaId = init.getarea();
        LoginInfomayi.pkid = init.getPkid();
        LoginInfomayi.aid = init.getAdid();
        zsPlatform = new ZsPlatform(activity, listener);
        zsPlatformPlugin = new ZsPlatformPlugin(listener);
        ZsReport.getInstance().onCreate(activity);
        sendLog("init: game " + gameId);
        listener.InitCallback(1, new Bundle());
    }

    /** Shows the login: one-tap first when set up, else the classic dialogs. */
    public void login(Activity activity) {
        // onActivityResult passes loginType != 1 to loginCallBack, so this value decides what the
        // next result reports.
        RyBaseDialog.loginType = 1;
        AliAuthLoginUtil.INSTANCE.doAliAuthLogin(activity, ZsPlatform.init, platformInitListener,
                ZsPlatform.requestManager, 1, zsPlatform);
    }

    /** Ends the session, clears the unread count and answers LoginOutCallback. */
    public void zhuxiao(Context context) {
        // Clears the session. age -1 is the value getUserAge reports as unknown.
        LoginInfomayi.zhognshangUid = "";
        LoginInfomayi.zhognshangToken = "";
        LoginInfomayi.zhognshangAccount = "";
        LoginInfomayi.zhognshangPhone = "";
        LoginInfomayi.age = -1;
        unreadCount = 0;
        FloatViewManager.getFloatManager(context).hideFloatView();
        platformInitListener.LoginOutCallback(1, new Bundle());
    }

    /**
     * Creates the order at the server and shows its cashier page; when the page closes, answers
     * payCallback(1) only if the server holds the order as paid.
     */
    public void pay(final Activity activity, HashMap<String, String> params) {
        // The copy keeps the caller's map unchanged. The original keys stay in it next to the
        // renamed ones.
        final HashMap<String, String> order = new HashMap<>(params);
        // A missing goodName or gooddescribe puts a null value under the new key.
        order.put("goodsName", params.get("goodName"));
        order.put("goods", params.get("gooddescribe"));
        ZsPlatform.requestManager.createOrder(order, new RequestCallBack() {
            @Override
            public void onRequestSuccess(String body) {
                try {
                    JSONObject json = new JSONObject(body);
                    // A false or missing status fails with the server's info text.
                    if (!json.optBoolean("status")) {
                        payFailed(json.optString("info"));
                        return;
                    }
                    JSONObject info = json.getJSONObject("info");
                    final String orderId = info.getString("orderid");
                    ReportData.saveReportData(activity, order, PAY_TYPE, orderId);
                    RyWebViewDialog cashier = new RyWebViewDialog(activity);
                    cashier.setWebUrl(info.getString("url"), "支付");
                    // Success is decided only by checkPaid when the page closes. Closing without
                    // paying ends as a failure callback.
                    cashier.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            checkPaid(orderId, order.get("gameOrder"));
                        }
                    });
                    cashier.show();
                    new ReportData().sendReportPay(activity, order, PAY_TYPE, orderId);
                } catch (JSONException e) {
                    payFailed("订单数据错误");
                }
            }

            @Override
            public void onRequestTimeout(String msg) {
                payFailed("网络超时");
            }

            @Override
            public void onRequestError(String msg) {
                payFailed("网络错误");
            }
        });
    }

    private void checkPaid(final String orderId, final String gameOrder) {
        ZsPlatform.requestManager.checkPayStatus(orderId, gameOrder, ZsPlatform.init.getGameid(), new RequestCallBack() {
            @Override
            public void onRequestSuccess(String body) {
                JSONObject json;
                try {
                    json = new JSONObject(body);
                } catch (JSONException e) {
                    payFailed("订单数据错误");
                    return;
                }
                // Paid only when status is true and info is the text "1". Any other answer is
                // reported as not completed.
                if (json.optBoolean("status") && "1".equals(json.optString("info"))) {
                    Bundle bundle = new Bundle();
                    bundle.putString("orderid", orderId);
                    bundle.putString("gameOrder", gameOrder);
                    platformInitListener.payCallback(1, bundle);
                } else {
                    payFailed("支付未完成");
                }
            }

            @Override
            public void onRequestTimeout(String msg) {
                payFailed("网络超时");
            }

            @Override
            public void onRequestError(String msg) {
                payFailed("网络错误");
            }
        });
    }

    /**
     * Every pay failure goes through here, so the listener always gets FAIL with an errorMessage.
     */
    private void payFailed(String msg) {
        sendLog("pay: " + msg);
        platformInitListener.payCallback(FAIL, message(msg));
    }

    /**
     * Sends a role or server event to the server and keeps its server and role ids for the pages
     * that need them.
     */
    public void sendInfoAboutGame(final String type, HashMap<String, String> data) {
        // These values are stored before the request, so they stay in ZsPlatform.init even if
        // sending fails.
        if (data.containsKey("serverId")) {
            ZsPlatform.init.setServer(data.get("serverId"));
        }
        if (data.containsKey("roleid")) {
            ZsPlatform.init.setRoleid(data.get("roleid"));
        }
        ZsPlatform.requestManager.sendGameInfo(type, data, new RequestCallBack() {
            @Override
            public void onRequestSuccess(String body) {
                sendLog("sendInfoAboutGame " + type + ": " + body);
            }

            @Override
            public void onRequestTimeout(String msg) {
                sendLog("sendInfoAboutGame " + type + " timeout: " + msg);
            }

            @Override
            public void onRequestError(String msg) {
                sendLog("sendInfoAboutGame " + type + " error: " + msg);
            }
        });
    }

    /** Asks the player to confirm the exit; the answer comes as ExitCallback. */
    public void exitGame(Activity activity) {
        new RyExitGamesDialog(activity, platformInitListener, zsPlatformPlugin, null).show();
    }

    /** The logged-in user's age, -1 when unknown. */
    public int getUserAge() {
        return LoginInfomayi.age;
    }

    /**
     * The lifecycle hooks report with the activity given to init, not with the caller's activity.
     */
    public void onStart() {
        ZsReport.getInstance().onStart(activity);
    }

    public void onRestart() {
        ZsReport.getInstance().onRestart(activity);
    }

    public void onResume() {
        ZsReport.getInstance().onResume(activity);
    }

    public void onPause() {
        ZsReport.getInstance().onPause(activity);
    }

    public void onStop() {
        ZsReport.getInstance().onStop(activity);
    }

    public void onDestroy() {
        ZsReport.getInstance().onDestroy(activity);
    }

    public void onNewIntent(Intent intent) {
        customEvent("onNewIntent", String.valueOf(intent));
    }

    /**
     * The one-tap login page finishes with RESULT_OK and the user's data: that is the login
     * result the game gets.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        customEvent("onActivityResult", "requestCode=" + requestCode + " resultCode=" + resultCode);
        // Only RESULT_OK with a non-empty uid counts as a login. Any other result returns without
        // a callback.
        if (resultCode != Activity.RESULT_OK || data == null || TextUtils.isEmpty(data.getStringExtra("uid"))) {
            return;
        }
        Bundle bundle = new Bundle();
        // Missing extras go into the bundle as null strings.
        for (String key : new String[]{"uid", "account", "token", "phone", "realNameLimitData"}) {
            bundle.putString(key, data.getStringExtra(key));
        }
        String limit = data.getStringExtra("realNameLimitData");
        if (!TextUtils.isEmpty(limit)) {
            try {
                // A malformed limit text is only logged, and the login still reaches the game.
                GameTimeStatisticUtil.recordGameLimitInfo(new JSONObject(limit), data.getStringExtra("uid"), activity, ZsPlatform.requestManager);
            } catch (JSONException e) {
                sendLog("realNameLimitData: " + e);
            }
        }
        // After login() this is false, because login() sets loginType to 1.
        zsPlatform.loginCallBack(RyBaseDialog.loginType != 1, bundle);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        customEvent("onConfigurationChanged", "orientation=" + newConfig.orientation);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        customEvent("onWindowFocusChanged", "hasFocus=" + hasFocus);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        customEvent("onRequestPermissionsResult", "requestCode=" + requestCode);
    }

    /**
     * Hooks without their own ZsReport method are reported as a custom event with one detail
     * parameter.
     */
    private void customEvent(String event, String detail) {
        HashMap<String, String> params = new HashMap<>();
        params.put("detail", detail);
        ZsReport.getInstance().onCustomEvent(activity, event, params);
    }

    /**
     * Failure bundles carry their text under errorMessage.
     */
    private static Bundle message(String msg) {
        Bundle bundle = new Bundle();
        bundle.putString("errorMessage", msg);
        return bundle;
    }

    /** The device's first non-loopback IPv4 address, "" when it has none. */
    private static String localIp() {
        try {
            // Returns the first match in the order the system lists interfaces and addresses.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    // IPv6 and loopback addresses are skipped.
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            sendLog("localIp: " + e);
        }
        return "";
    }
}
