/*
 * Tests the plugin layer, SoldaNoUser and SoldaNoSDK, which links the host object NaNoSDK to
 * ZSwanCore. The host records each result, logout and switch as a string in received, and the last
 * token in lastToken. setUp gives each test a new activity, clears those records and nulls
 * SoldaNoSDK's static instance by reflection, so every test starts uninitialised. The server
 * starts once per class and also keeps the orders and game-info reports that tests read back.
 * Several checks read BaseZHwanCore.logLines through sdkLines, which filters by prefix.
 */
package com.lanrinex.nanobox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.bravaRa.view.RyConversionAccountLoginDialog;
import com.bravaRa.view.RyConversionAccountRegisterDialog;
import com.lanrinex.nanobox.param.PayParams;
import com.lanrinex.nanobox.param.UserExtraData;
import com.lanvadex.core.RequestCallBack;
import com.lanvadex.means.ResourceUtil;
import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.ZSwanCore;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.sdk.ZsPlatform;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.security.Permission;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import standin.SdkServer;
import testsupport.TestServer;

@RunWith(RobolectricTestRunner.class)
public class SoldaNoUserTest {

    private static SdkServer server;
    private Activity activity;
    private NaNoSDK host;

    @BeforeClass
    public static void startServer() {
        server = TestServer.start();
    }

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        host = NaNoSDK.getInstance();
        host.setActivity(activity);
        // NaNoSDK is a singleton that outlives each test, so its records must be cleared here.
        host.received.clear();
        host.lastToken = null;
        Field instance = SoldaNoSDK.class.getDeclaredField("instance"); // each test starts before init
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Throws IndexOutOfBoundsException while nothing has been received.
     */
    private String last() {
        return host.received.get(host.received.size() - 1);
    }

    /**
     * Returns the same dialog so taps can be chained, as in the register step.
     */
    private Dialog tap(Dialog dialog, String id) {
        dialog.findViewById(ResourceUtil.getViewId(activity, id)).performClick();
        return dialog;
    }

    @Test
    public void creatingThePluginInitsTheSdkAndNamesFourMethods() {
        SoldaNoUser user = new SoldaNoUser(activity);
        assertEquals(Arrays.asList("onResult 1  sdk init success"), host.received);
        for (String method : new String[]{"login", "logout", "exit", "submitExtraData"}) {
            assertTrue(user.isSupportMethod(method));
        }
        // The user plugin does not list pay; payment goes through SoldaNoSDK directly.
        assertFalse(user.isSupportMethod("pay"));
    }

    @Test
    public void loginAndPayNeedInitAndNetwork() {
        // Both calls come before any SoldaNoUser exists, so each reports code 2, not inited.
        SoldaNoSDK.getInstance().login(activity);
        SoldaNoSDK.getInstance().pay(activity, order("G-none", 650));
        SoldaNoUser user = new SoldaNoUser(activity);
        // With no active network the following login and pay report code 0, and no order reaches
        // the server, as the null lookup below shows.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        user.login();
        SoldaNoSDK.getInstance().pay(activity, order("G-none", 650));
        assertEquals(Arrays.asList("onResult 2 The sdk is not inited.", "onResult 2 The sdk is not inited.",
                "onResult 1  sdk init success", "onResult 0 The network now is unavailable",
                "onResult 0 The network now is unavailable"), host.received);
        assertNull(server.order("G-none"));
    }

    @Test
    public void loginInTheSdkDialogGivesTheHostUidTokenAgeThenPayInYuan() {
        SoldaNoUser user = new SoldaNoUser(activity);
        user.login();
        TestServer.await(() -> ShadowDialog.getLatestDialog() instanceof RyConversionAccountRegisterDialog);
        // The contract box is ticked before register is pressed.
        tap(tap(ShadowDialog.getLatestDialog(), "iv_contract_check_box"), "btn_account_register");
        TestServer.await(() -> host.lastToken != null);
        assertEquals(LoginInfomayi.zhognshangUid, host.lastToken.getUserId());
        assertEquals(LoginInfomayi.zhognshangToken, host.lastToken.getAccessToken());
        // Extra data is JSON whose age is LoginInfomayi.age written as a string.
        assertEquals("{\"age\":\"" + LoginInfomayi.age + "\"}", host.lastToken.getExtraData());
        // A price of 650 arrives as money "6" and goodsId "6", so the fraction below 100 is
        // dropped.
        SoldaNoSDK.getInstance().pay(activity, order("G-plugin-650", 650)); // pay needs the session
        TestServer.await(() -> server.order("G-plugin-650") != null);
        Map<String, String> sent = server.order("G-plugin-650");
        assertEquals("6", sent.get("money"));
        assertEquals("6", sent.get("goodsId"));
        assertEquals(host.lastToken.getUserId(), sent.get("uid"));
        // verified as an adult, the next login gives the host the server's age
        ZsPlatform.requestManager.realname("张三", "110101199601011234", false, new RequestCallBack() {
            public void onRequestSuccess(String body) { user.logout(); }
            public void onRequestTimeout(String msg) { }
            public void onRequestError(String msg) { }
        });
        TestServer.await(() -> "onLogout".equals(last()));
        // Cleared so the wait below ends only on the token from the new login.
        host.lastToken = null;
        user.login();
        TestServer.await(() -> ShadowDialog.getLatestDialog() instanceof RyConversionAccountLoginDialog);
        tap(ShadowDialog.getLatestDialog(), "btn_account_login");
        TestServer.await(() -> host.lastToken != null);
        // Period.getYears() counts whole years up to today, so the expected age follows the
        // current date instead of being fixed.
        int age = Period.between(LocalDate.of(1996, 1, 1), LocalDate.now()).getYears();
        assertEquals("{\"age\":\"" + age + "\"}", host.lastToken.getExtraData());
        // a login the SDK reports as failed
        ZSwanCore.getInstance().platformInitListener.LoginCallback(2, new Bundle());
        assertEquals("onResult 5  sdk login fail", last());
    }

    @Test
    public void switchLogoutAndConfirmedExitReachTheHost() {
        SoldaNoUser user = new SoldaNoUser(activity);
        Bundle account = new Bundle();
        account.putString("uid", "42");
        account.putString("token", "t42");
        LoginInfomayi.age = 20;
        // true marks the end of an account switch; the host gets onSwitchAccount with the uid, the
        // token and the age 20 set just above.
        ZSwanCore.getInstance().zsPlatform.loginCallBack(true, account); // end of a switch-account login
        assertEquals("onSwitchAccount uid=42 token=t42 extra={\"age\":\"20\"}", last());
        user.logout();
        assertEquals("onLogout", last());

        user.exit();
        Dialog exitDialog = ShadowDialog.getLatestDialog();
        // Tapping tv_exit calls System.exit, so checkExit turns that into an exception the test
        // can catch. checkPermission is empty, so every other check passes, including the removal
        // of this manager in finally.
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
            tap(exitDialog, "tv_exit");
            fail("the process should end");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Removed in finally so later tests run without the manager even if the assertion
            // fails.
            System.setSecurityManager(null);
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void roleDataTypesOneToFourSendTheirEvents() throws Exception {
        SoldaNoUser user = new SoldaNoUser(activity);
        BaseZHwanCore.logLines.clear();
        // Types 0 to 5 are submitted with role ids R0 to R5. The five expected sendInfoAboutGame
        // lines come from types 1 to 4, so one of those types sends two events. The server records
        // are checked by event name.
        for (int type = 0; type <= 5; type++) {
            UserExtraData data = new UserExtraData();
            data.setDataType(type);
            data.setServerID(7);
            data.setServerName("S7");
            data.setRoleID("R" + type);
            data.setRoleName("hero");
            data.setRoleLevel("3");
            user.submitExtraData(data);
        }
        TestServer.await(() -> sdkLines("sendInfoAboutGame ").size() == 5);
        assertEquals("R3", server.lastGameInfo("enterGameView").get("roleid"));
        assertEquals("R2", server.lastGameInfo("createRoleInfo").get("roleid"));
        assertEquals("R4", server.lastGameInfo("postRoleLevel").get("roleid"));
        Map<String, String> select = server.lastGameInfo("loginServer");
        assertEquals("7", select.get("serverId"));
        assertNull(select.get("roleid"));
        assertEquals("S7", server.lastGameInfo("loginServerBefore").get("serverName"));
        // About 300 ms more of looper time, so a late send from type 0 or 5 would show up as a
        // sixth line.
        for (int i = 0; i < 15; i++) { // types 0 and 5 send nothing
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(5, sdkLines("sendInfoAboutGame ").size());
    }

    @Test
    public void hostLifecycleReachesTheSdkAsTheAdapterSays() {
        new SoldaNoUser(activity);
        ActivityCallbackAdapter callback = host.getActivityCallback();
        BaseZHwanCore.logLines.clear();
        callback.onCreate(null);
        callback.onStart();
        callback.onResume();
        callback.onPause();
        callback.onNewIntent(new Intent());
        callback.onActivityResult(1, Activity.RESULT_CANCELED, null);
        callback.onConfigurationChanged(new Configuration());
        callback.onWindowFocusChanged(true);
        callback.onRequestPermissionResult(2, new String[0], new int[0]);
        callback.onSaveInstanceState(new Bundle());
        callback.onStop();
        callback.onRestart();
        callback.onDestroy();
        // onCreate gives no "RyReport on" line. The seven calls between onResume and onStop give
        // five onCustomEvent lines. The assertion fixes only this sequence, not which of the seven
        // calls produced each line.
        String custom = "RyReport onCustomEvent";
        assertEquals(Arrays.asList("RyReport onStart", "RyReport onResume", custom, custom, custom, custom, custom,
                "RyReport onStop", "RyReport onRestart", "RyReport onDestroy"), sdkLines("RyReport on"));
    }

    /**
     * Iterates over a copy so lines added meanwhile cannot disturb the loop. The regex cuts
     * everything from the first "..." on, so "RyReport onStart...x" becomes "RyReport onStart".
     */
    private static List<String> sdkLines(String prefix) {
        List<String> lines = new ArrayList<String>();
        for (String line : new ArrayList<String>(BaseZHwanCore.logLines)) {
            if (line.startsWith(prefix)) {
                lines.add(line.replaceAll("\\.\\.\\..*", ""));
            }
        }
        return lines;
    }

    /**
     * Every order uses the same product, server and role; only the number and the price vary.
     */
    private static PayParams order(String orderNo, int cents) {
        PayParams params = new PayParams();
        params.setOrderNo(orderNo);
        params.setPrice(cents);
        params.setProductName("gems");
        params.setServerId("7");
        params.setRoleId("R1");
        return params;
    }
}
