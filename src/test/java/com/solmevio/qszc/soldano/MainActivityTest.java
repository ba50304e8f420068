package com.solmevio.qszc.soldano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.bravaRa.view.RyConversionAccountLoginDialog;
import com.bravaRa.view.RyConversionAccountRegisterDialog;
import com.bravaRa.view.RyExitGamesDialog;
import com.bravaRa.view.RyWebViewDialog;
import com.bravaRa.view.com.RyUserCenterDialog;
import com.lanvadex.means.ResourceUtil;
import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.ZSwanCore;
import com.lanvadex.msdk.api.LoginInfomayi;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.Map;

import standin.SdkServer;
import testsupport.TestServer;

/** The H5 shell as the launcher starts it; the game's requests go through the WebViewClient. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * One server for the whole JVM, so orders from earlier tests stay on it; each test therefore
     * uses its own serial numbers.
     */
    static SdkServer server;
    ActivityController<MainActivity> controller;
    MainActivity activity;
    WebView web;

    @BeforeClass
    public static void startServer() {
        server = TestServer.start();
    }

    @Before
    public void launch() {
        // Set before setup so the value is already in place when onCreate runs.
        BaseZHwanCore.isContractChecked = true;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The WebView is found as the first child of the game_layout container; the cast fails if
        // that layout changes.
        web = (WebView) ((ConstraintLayout) activity.findViewById(R.id.game_layout)).getChildAt(0);
    }

    /** The page navigates to a request URL; returns whether the shell caught it. */
    boolean game(String url) {
        // true means the shell handled the URL itself and the WebView must not load it; false lets
        // the page navigate as usual.
        boolean caught = shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        // Request handlers may post work to the main looper, so it is run before the result is
        // returned.
        ShadowLooper.idleMainLooper();
        return caught;
    }

    String lastJs() {
        // valueOf turns a null (nothing evaluated yet) into the text null, so the startsWith
        // checks never throw.
        return String.valueOf(shadowOf(web).getLastEvaluatedJavascript());
    }

    View view(Dialog d, String id) {
        // The SDK dialogs are looked up by id name through ResourceUtil, so ids are passed as
        // strings.
        return d.findViewById(ResourceUtil.getViewId(activity, id));
    }

    Dialog opened(Class<? extends Dialog> type, Dialog old) {
        // Waits for a dialog of the given type that is not old. Pass null when any dialog of that
        // type will do.
        TestServer.await(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog() != old);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The game's start: ready, then a login request; the player registers in the SDK's dialog
     * (its account and password come filled in), later logs in with the saved account.
     */
    void logIn() {
        Dialog old = ShadowDialog.getLatestDialog();
        assertTrue(game("sdk://init"));
        game("sdk://login");
        // The dialog appears only after a server reply, so the test waits for any dialog other
        // than the previous latest one.
        TestServer.await(() -> ShadowDialog.getLatestDialog() != old);
        Dialog d = ShadowDialog.getLatestDialog();
        // Whether the register or the login dialog appears depends on earlier saved state, so the
        // button of whichever one was shown is clicked.
        view(d, d instanceof RyConversionAccountRegisterDialog ? "btn_account_register" : "btn_account_login").performClick();
        TestServer.await(() -> lastJs().startsWith("sdkLogin"));
    }

    @Test
    public void opensGameFullScreenWithSdk() {
        // Bit test on the window flags: FLAG_FULLSCREEN must be set, whatever other flags are
        // present.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue(activity.getWindow().getDecorView().getKeepScreenOn());
        assertEquals("https://h5.game.example/web-mobile-release3/?source=soldano_android", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertSame(activity, ZSwanCore.getInstance().activity);
        // the game's own links load as usual
        assertFalse(game("https://h5.game.example/web-mobile-release3/next.html"));
    }

    @Test
    public void loginRequestAfterInitOpensSdkLoginAndHandsItToGame() {
        game("sdk://login");
        assertNull(ShadowDialog.getLatestDialog());

        // a login the SDK reports failed lets the game ask again
        assertTrue(game("sdk://init"));
        game("sdk://login");
        // The register dialog is dismissed and LoginCallback is reported with code 0. After that,
        // logIn must still reach sdkLogin.
        opened(RyConversionAccountRegisterDialog.class, null).dismiss();
        ZSwanCore.getInstance().platformInitListener.LoginCallback(0, new Bundle());
        logIn();
        // The page receives uid and token as two quoted string arguments, in that order.
        assertEquals("sdkLogin(\"" + LoginInfomayi.zhognshangUid + "\",\"" + LoginInfomayi.zhognshangToken + "\")", lastJs());
        assertFalse(LoginInfomayi.zhognshangUid.isEmpty());

        // while logged in the game gets its login again, no second dialog
        int shown = ShadowDialog.getShownDialogs().size();
        // Evaluating an empty script resets lastJs, so the later startsWith proves a fresh
        // sdkLogin call was made.
        web.evaluateJavascript("", null);
        game("sdk://login");
        // An unchanged count of shown dialogs shows the existing login was handed back without
        // opening a dialog.
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        assertTrue(lastJs().startsWith("sdkLogin"));
    }

    @Test
    public void logoutChangeAccountAndVersionCheckLogOut() {
        // All three requests end the session the same way. logIn runs at the start of each pass
        // because the previous pass logged out.
        for (String request : new String[]{"sdk://logout", "sdk://changeAccount", "sdk://checkVersion"}) {
            logIn();
            game(request);
            // The request URL is the assert message, so a failure names which request misbehaved.
            assertEquals(request, "sdkLogout()", lastJs());
            assertEquals("", LoginInfomayi.zhognshangUid);
        }
    }

    @Test
    public void payCreatesOrderAndShowsResult() {
        logIn();
        // %20 decodes to a space, so the price is blank. The shell refuses it with a toast, and no
        // order with that serial reaches the server.
        game("sdk://pay?itemPrice=%20&serialNumber=S1-G0");
        assertEquals("请输入购买金额", ShadowToast.getTextOfLatestToast());
        assertNull(server.order("S1-G0"));

        // The parameters land on the server under its own names: itemPrice becomes money, itemName
        // becomes goodsName and playerId becomes roleid. The uid comes from the current login, not
        // from the URL.
        game("sdk://pay?itemName=Gems&itemId=7&paymentDes=60%20gems&itemPrice=6&itemCount=1&serialNumber=S1-G1"
                + "&gameLevel=3&playerId=r1&playerNickName=Bob&serverId=s1&serverName=One&reserved=x&gameVipLevel=2");
        Dialog cashier = opened(RyWebViewDialog.class, null);
        Map<String, String> order = server.order("S1-G1");
        assertEquals("6", order.get("money"));
        assertEquals("Gems", order.get("goodsName"));
        assertEquals("r1", order.get("roleid"));
        assertEquals(LoginInfomayi.zhognshangUid, order.get("uid"));

        // The order is marked paid before the cashier closes, so the check made on dismiss finds
        // it paid and shows the success toast.
        server.markPaid("S1-G1");
        cashier.dismiss();
        TestServer.await(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void switchFromUserCentreHandsPageTheNewAccountForPay() {
        logIn();
        String first = LoginInfomayi.zhognshangUid;
        new RyUserCenterDialog(activity).show();
        view(ShadowDialog.getLatestDialog(), "tv_user_change_account").performClick();
        Dialog login = opened(RyConversionAccountLoginDialog.class, null);
        view(login, "tv_account_register").performClick();
        Dialog register = opened(RyConversionAccountRegisterDialog.class, login);
        ((EditText) view(register, "et_account")).setText("second" + System.nanoTime() % 1000000);
        ((EditText) view(register, "et_password")).setText("secret1");
        view(register, "btn_account_register").performClick();
        // Both the uid change and the page's sdkLogin call with the new uid must be seen before
        // going on.
        TestServer.await(() -> !LoginInfomayi.zhognshangUid.equals(first) && lastJs().startsWith("sdkLogin(\"" + LoginInfomayi.zhognshangUid));
        assertEquals("sdkLogin(\"" + LoginInfomayi.zhognshangUid + "\",\"" + LoginInfomayi.zhognshangToken + "\")", lastJs());
        // A pay request after the switch must carry the new account's uid.
        game("sdk://pay?itemPrice=6&serialNumber=S2-G1");
        TestServer.await(() -> server.order("S2-G1") != null);
        assertEquals(LoginInfomayi.zhognshangUid, server.order("S2-G1").get("uid"));
    }

    @Test
    public void playerInfoReachesSdkWithMappedFields() {
        String fields = "&serverId=s1&serverName=One&playerId=r1&playerNickName=Bob&gameLevel=3&playerCreateTime=100&tm=200&gameVipLevel=2";
        game("sdk://playerInfo?type=createRoleInfo" + fields);
        game("sdk://playerInfo?type=loginServer" + fields);
        TestServer.await(() -> server.lastGameInfo("createRoleInfo") != null && server.lastGameInfo("loginServer") != null);
        Map<String, String> role = server.lastGameInfo("createRoleInfo");
        // All mapped fields are checked in one string: playerId becomes roleid, playerNickName
        // rolename, gameLevel roleLevel, playerCreateTime roleCTime, tm roleLevelMTime and
        // gameVipLevel vip.
        assertEquals("s1 One r1 Bob 3 100 200 2", role.get("serverId") + " " + role.get("serverName") + " " + role.get("roleid") + " "
                + role.get("rolename") + " " + role.get("roleLevel") + " " + role.get("roleCTime") + " " + role.get("roleLevelMTime") + " " + role.get("vip"));
        Map<String, String> loginServer = server.lastGameInfo("loginServer");
        assertEquals("One", loginServer.get("serverName"));
        // The loginServer report carries the server name but no roleid.
        assertNull(loginServer.get("roleid"));
    }

    @Test
    public void backKeyAsksToExit() {
        // onKeyDown must consume the back key (return true). The exit dialog appears once the
        // looper runs.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        ShadowLooper.idleMainLooper();
        Dialog exit = opened(RyExitGamesDialog.class, null);
        view(exit, "tv_continue").performClick();
        assertFalse(exit.isShowing());
        assertFalse(activity.isFinishing());

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        Dialog exit2 = opened(RyExitGamesDialog.class, exit);
        // The exit button ends the process. This security manager allows every permission check
        // but vetoes exit, throwing a SecurityException that carries the status.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            view(exit2, "tv_exit").performClick();
            fail("the process did not end");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Removed in finally so the exit veto does not outlast this test.
            System.setSecurityManager(null);
        }
    }

    @Test
    public void lifecycleReachesSdkAndWebView() {
        // Cleared first so only the calls forwarded during this test are matched below.
        BaseZHwanCore.logLines.clear();
        controller.pause().stop().restart().start().resume();
        assertTrue(shadowOf(web).wasOnPauseCalled());
        assertTrue(shadowOf(web).wasOnResumeCalled());
        activity.onConfigurationChanged(new Configuration());
        // A permission result with request code 7 must show up in the log as requestCode=7.
        activity.onRequestPermissionsResult(7, new String[0], new int[0]);

        // a new intent checks the login of an initialised game
        game("sdk://init");
        // After init, a new intent makes the shell check the login, which opens the register
        // dialog.
        controller.newIntent(new Intent());
        opened(RyConversionAccountRegisterDialog.class, null);

        controller.pause().stop().destroy();
        assertTrue(shadowOf(web).wasDestroyCalled());
        // Destroy both destroys the WebView and removes it from its parent.
        assertNull(web.getParent());
        String log = String.join("\n", BaseZHwanCore.logLines);
        for (String call : new String[]{"onPause", "onStop", "onRestart", "onStart", "onResume", "onDestroy"}) {
            // Each lifecycle call must appear in the SDK log as RyReport followed by the call name
            // and three dots.
            assertTrue(call, log.contains("RyReport " + call + "..."));
        }
        assertTrue(log, log.contains("requestCode=7") && log.contains("orientation=") && log.contains("detail=Intent"));
    }
}
