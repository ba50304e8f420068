package com.lanvadex.msdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.bravaRa.view.RyBaseDialog;
import com.bravaRa.view.RyExitGamesDialog;
import com.bravaRa.view.RyWebViewDialog;
import com.bravaRa.view.com.UcSession;
import com.lanvadex.core.RequestCallBack;
import com.lanvadex.core.floatview.view.FloatViewManager;
import com.lanvadex.db.JrttPayBean;
import com.lanvadex.db.JrttPayDao;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.listener.TgPlatFormListener;
import com.lanvadex.msdk.api.sdk.ZsPlatform;
import com.soldano.report.db.TestLogDatabaseHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.function.BooleanSupplier;

import standin.SdkServer;
import testsupport.TestServer;

/**
 * Drives ZSwanCore against the local test server; init runs again before each test.
 */
@RunWith(RobolectricTestRunner.class)
public class ZSwanCoreTest {

    /** Keeps the last code and bundle of each callback. */
    static class Listener implements TgPlatFormListener {
        /**
         * Only the last code and bundle of each callback are kept; earlier ones are overwritten.
         */
        final HashMap<String, Integer> codes = new HashMap<>();
        final HashMap<String, Bundle> bundles = new HashMap<>();

        void put(String name, int code, Bundle msg) {
            codes.put(name, code);
            bundles.put(name, msg);
        }

        public void InitCallback(int code, Bundle msg) { put("init", code, msg); }
        public void LoginCallback(int code, Bundle msg) { put("login", code, msg); }
        public void LoginOutCallback(int code, Bundle msg) { put("logout", code, msg); }
        public void ChangeAccountCallback(int code, Bundle msg) { put("change", code, msg); }
        public void ExitCallback(int code, Bundle msg) { put("exit", code, msg); }
        public void payCallback(int code, Bundle msg) { put("pay", code, msg); }
    }

    /** An activity whose assets hold no settings file. */
    public static class NoSettingsActivity extends Activity {
        @Override
        public AssetManager getAssets() {
            return Resources.getSystem().getAssets();
        }
    }

    static SdkServer server;
    Activity activity;
    Listener listener;
    ZSwanCore core;

    @BeforeClass
    public static void startServer() {
        server = TestServer.start();
    }

    @Before
    public void initSdk() throws Exception {
        UcSession.field(FloatViewManager.class, "instance").set(null, null); // the ball of an earlier test's activity
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        listener = new Listener();
        core = ZSwanCore.getInstance();
        core.init(activity, "", listener);
    }

    /**
     * Callbacks are posted to the main looper, so it is idled between polls. When time runs out,
     * the assertion fails.
     */
    static void waitFor(BooleanSupplier done, long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    @Test
    public void initFillsSettingsAndAnswersOne() {
        assertEquals(Integer.valueOf(1), listener.codes.get("init"));
        // These values come from the settings file in the test assets.
        assertEquals("1001", ZsPlatform.init.getGameid());
        assertEquals("3.0.0", ZsPlatform.init.getversion());
        assertEquals("1001", LoginInfomayi.gameId);
        assertNotNull(ZsPlatform.requestManager);
        assertEquals(listener, core.platformInitListener);
    }

    @Test
    public void initWithoutReadableSettingsAnswersFailure() {
        Activity bare = Robolectric.buildActivity(NoSettingsActivity.class).setup().get();
        Listener failed = new Listener();
        core.init(bare, "", failed);
        assertEquals(Integer.valueOf(2), failed.codes.get("init"));
        // A failed init carries an errorMessage in the bundle.
        assertNotNull(failed.bundles.get("init").getString("errorMessage"));
    }

    @Test
    public void logoutEndsSessionAndAge() {
        LoginInfomayi.zhognshangUid = "7";
        LoginInfomayi.zhognshangToken = "tk";
        LoginInfomayi.age = 18;
        assertEquals(18, core.getUserAge());
        core.zhuxiao(activity);
        assertEquals(Integer.valueOf(1), listener.codes.get("logout"));
        assertEquals("", LoginInfomayi.zhognshangUid);
        assertEquals("", LoginInfomayi.zhognshangToken);
        // After logout the age is -1, no longer the logged-in user's age.
        assertEquals(-1, core.getUserAge());
    }

    @Test
    public void exitButtonsAnswerExitOrCancel() {
        core.exitGame(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RyExitGamesDialog);
        dialog.findViewById(OutilTool.getIdByName("tv_exit", "id", activity)).performClick();
        // The exit button answers 1, and continue answers 2 with a message.
        assertEquals(Integer.valueOf(1), listener.codes.get("exit"));

        core.exitGame(activity);
        ShadowDialog.getLatestDialog().findViewById(OutilTool.getIdByName("tv_continue", "id", activity)).performClick();
        assertEquals(Integer.valueOf(2), listener.codes.get("exit"));
        assertEquals("退出取消", listener.bundles.get("exit").getString("errorMessage"));
    }

    @Test
    public void roleInfoReachesServerAndKeepsIds() throws InterruptedException {
        HashMap<String, String> role = new HashMap<>();
        role.put("serverId", "s9");
        role.put("serverName", "S9");
        role.put("roleid", "r42");
        role.put("rolename", "hero");
        core.sendInfoAboutGame("createRoleInfo", role);
        HashMap<String, String> loginServer = new HashMap<>();
        loginServer.put("serverId", "s10");
        loginServer.put("serverName", "S10");
        core.sendInfoAboutGame("loginServer", loginServer);
        // loginServer replaces the server but keeps the role id set by createRoleInfo.
        assertEquals("s10", ZsPlatform.init.getServer());
        assertEquals("r42", ZsPlatform.init.getRoleid());
        waitFor(() -> server.lastGameInfo("createRoleInfo") != null && server.lastGameInfo("loginServer") != null, 3000);
        assertEquals("r42", server.lastGameInfo("createRoleInfo").get("roleid"));
    }

    @Test
    public void lifecycleWritesTestLogRow() {
        core.onStart();
        core.onResume();
        core.onPause();
        // Opening the same database name and version reads the rows the core wrote.
        SQLiteDatabase db = new TestLogDatabaseHelper(activity, "TEST_LOG.db", null, 1).getReadableDatabase();
        // Newest row first.
        Cursor c = db.rawQuery("SELECT ON_CREATE, ON_START, ON_RESUME FROM TEST_LOG ORDER BY _id DESC", null);
        assertTrue(c.moveToFirst());
        assertEquals(1, c.getInt(0));
        assertEquals(1, c.getInt(1));
        assertEquals(1, c.getInt(2));
        c.close();
        db.close();
    }

    @Test
    public void oneTapResultBecomesLogin() {
        // loginType picks the callback: 1 gives login, 2 gives change account. It is static, so it
        // is put back to 1 at the end.
        RyBaseDialog.loginType = 1;
        Intent data = new Intent().putExtra("uid", "55").putExtra("token", "t55").putExtra("account", "a55");
        core.onActivityResult(1, Activity.RESULT_OK, data);
        assertEquals(Integer.valueOf(1), listener.codes.get("login"));
        assertEquals("t55", listener.bundles.get("login").getString("token"));

        RyBaseDialog.loginType = 2;
        core.onActivityResult(1, Activity.RESULT_OK, data);
        assertEquals("55", listener.bundles.get("change").getString("uid"));
        RyBaseDialog.loginType = 1;
    }

    /** Registers a fresh account at the server and keeps its session, as a login does. */
    private void logIn() throws Exception {
        LoginInfomayi info = new LoginInfomayi();
        // A fresh name per run avoids clashing with an account already on the server; the modulo
        // keeps it to at most eight digits.
        info.putUserName("payer" + System.nanoTime() % 100000000);
        info.putpwWord(OutilTool.encryptByPublic("secret123"));
        String[] body = new String[1];
        ZsPlatform.requestManager.loginRegist(ZsPlatform.init, info, new RequestCallBack() {
            public void onRequestSuccess(String b) { body[0] = b; }
            public void onRequestTimeout(String m) { body[0] = m; }
            public void onRequestError(String m) { body[0] = m; }
        }, false, false);
        waitFor(() -> body[0] != null, 3000);
        JSONObject user = new JSONObject(body[0]).getJSONObject("info");
        LoginInfomayi.zhognshangUid = user.getString("uid");
        LoginInfomayi.zhognshangToken = user.getString("token");
    }

    private String pay(boolean paid) throws InterruptedException {
        // A unique game order per call, so paid marks from earlier calls cannot match it.
        String gameOrder = "g" + System.nanoTime();
        HashMap<String, String> order = new HashMap<>();
        order.put("gameOrder", gameOrder);
        order.put("money", "6.00");
        order.put("goodsId", "60");
        order.put("goodName", "gems");
        order.put("gooddescribe", "60 gems");
        order.put("goodsNum", "1");
        order.put("server", "s1");
        // Removed so waitFor sees only this pay's callback.
        listener.codes.remove("pay");
        core.pay(activity, order);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof RyWebViewDialog && ShadowDialog.getLatestDialog().isShowing(), 3000);
        if (paid) {
            // Marked paid before the dialog closes, because closing is what leads to the pay
            // callback.
            server.markPaid(gameOrder);
        }
        ShadowDialog.getLatestDialog().dismiss();
        waitFor(() -> listener.codes.containsKey("pay"), 3000);
        return listener.bundles.get("pay").getString("orderid");
    }

    @Test
    public void loginAsksUnreadCountAndLogoutClearsIt() throws Exception {
        logIn();
        server.addMessage(LoginInfomayi.zhognshangUid, "a", "1");
        server.addMessage(LoginInfomayi.zhognshangUid, "b", "2");
        // A non-switch login callback triggers the unread-count query.
        core.zsPlatform.loginCallBack(false, new Bundle());
        waitFor(() -> BaseZHwanCore.unreadCount == 2, 3000);
        core.zhuxiao(activity);
        assertEquals(0, BaseZHwanCore.unreadCount);
    }

    @Test
    public void payAnswersOneOnlyForPaidOrder() throws Exception {
        logIn();
        pay(false);
        assertEquals(Integer.valueOf(2), listener.codes.get("pay"));

        final String orderId = pay(true);
        assertEquals(Integer.valueOf(1), listener.codes.get("pay"));
        // the order row saved for the pay report goes once the delayed report has confirmed it
        BooleanSupplier saved = () -> {
            for (JrttPayBean bean : new JrttPayDao(activity).getJrttPayDatas()) {
                if (orderId.equals(bean.getOrderId())) {
                    return true;
                }
            }
            return false;
        };
        assertTrue(saved.getAsBoolean());
        // The report is delayed, so the wait is longer here.
        waitFor(() -> !saved.getAsBoolean(), 8000);
    }
}
