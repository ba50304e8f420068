/*
 * Exercises real-name verification and the play-time limits that follow a fresh guest
 * registration, using a local SdkServer whose limit minutes and guest-pay type a test sets before
 * logging in. Every test starts from guestLogin, which registers a new account through the login
 * presenter and replays the login callback. The SDK's per-uid preferences ("game_time_data_" +
 * uid) and its static state are then filled from the server's reply. Helpers find the last showing
 * dialog of a type, read and type into views by resource name, and take the text from the message
 * dialog. Play time is advanced with ShadowLooper's clock, and resetServer restores the server
 * settings after each test.
 */
package com.bravaRa.view.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bravaRa.view.RyBaseDialog;
import com.bravaRa.view.imview.RyLoginView;
import com.bravaRa.view.presenter.RyLoginPresenter;
import com.lanvadex.core.floatview.view.FloatViewManager;
import com.lanvadex.means.OutilString;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.ZSwanCore;
import com.lanvadex.msdk.api.GameTimeStatisticUtil;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.listener.RealNameSingleListener;
import com.lanvadex.msdk.api.listener.TgPlatFormListener;
import com.lanvadex.msdk.api.sdk.ZsPlatform;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import standin.SdkServer;
import testsupport.TestServer;

/** Real-name form, play-time limits from the login on (recordGameLimitInfo), guest pay, phone binding. */
@RunWith(RobolectricTestRunner.class)
public class RealNameTest {

    /**
     * Set once before the class runs, then reassigned by guestLogin from TestServer.start on each
     * call.
     */
    static SdkServer server;

    @BeforeClass
    public static void startServer() {
        server = TestServer.start();
    }

    @After
    public void resetServer() {
        // Puts back the defaults after each test (60 minutes for guests and for minors, guest pay
        // type 0), because tests lower a limit to 1 minute or raise the pay type to 1.
        server.guestLimitMinutes = 60;
        server.minorLimitMinutes = 60;
        server.touristPayType = 0;
    }

    /**
     * Listener standing in for the game: it keeps the activity, uid and account for the tests and
     * records the code of the last logout; all other callbacks do nothing.
     */
    static class Game implements TgPlatFormListener {
        Activity activity;
        /**
         * The account is "aa" plus nanoTime modulo 100000000 (up to eight digits), so each
         * registration gets a new name; a nanoTime of 123456789 gives "aa23456789".
         */
        String uid, account = "aa" + System.nanoTime() % 100000000;
        int logout;
        public void InitCallback(int code, Bundle b) { }
        public void LoginCallback(int code, Bundle b) { }
        /**
         * Tests expect 1 here after a limit or page forces a logout.
         */
        public void LoginOutCallback(int code, Bundle b) { logout = code; }
        public void ChangeAccountCallback(int code, Bundle b) { }
        public void ExitCallback(int code, Bundle b) { }
        public void payCallback(int code, Bundle b) { }
    }

    /** A new account registered through the login presenter, which hands realnamelimit3 to GameTimeStatisticUtil. */
    static Game guestLogin() throws Exception {
        // Clears the singleton's private static field by reflection so that no floating view from
        // an earlier test carries over into this new activity.
        server = TestServer.start();
        Field f = FloatViewManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        Game g = new Game();
        g.activity = Robolectric.buildActivity(Activity.class).setup().get();
        ZSwanCore.getInstance().init(g.activity, "", g);
        final Bundle[] got = new Bundle[1];
        // Only registOnsuccess records anything; its Bundle carries the uid read below.
        new RyLoginPresenter(new RyLoginView() {
            public void loginOnsuccess(TgPlatFormListener l, Bundle b) { }
            public void registOnsuccess(TgPlatFormListener l, Bundle b) { got[0] = b; }
            public void findTempAccountSuccess(Bundle b) { }
            public void setAutoAccount(TgPlatFormListener l, Bundle b, String n, String p) { }
            public void setOnfailture(int c, String m) { }
        }).registerAccount(g.activity, ZsPlatform.requestManager, g, g.account, "pass123", false, ZsPlatform.init);
        // Registration answers asynchronously, so this polls until the callback has filled the
        // holder.
        TestServer.await(() -> got[0] != null);
        g.uid = got[0].getString("uid");
        // The tests expect the anti-addiction prompt and the per-uid preferences to exist once
        // this callback has run.
        ZSwanCore.getInstance().zsPlatform.loginCallBack(false, got[0]); // as the login dialog does
        return g;
    }

    /**
     * Walks every dialog shown so far and keeps the last one that is of the type and still
     * showing, so a newer instance wins over an older one; returns null when none matches.
     */
    static <T extends Dialog> T shown(Class<T> type) {
        T found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(d) && d.isShowing()) {
                found = type.cast(d);
            }
        }
        return found;
    }

    static <T extends View> T view(Dialog d, String name) {
        // The id is resolved at runtime from its name, of resource type "id", through the dialog's
        // own context.
        return d.findViewById(OutilTool.getIdByName(name, "id", d.getContext()));
    }

    static String text(Dialog d, String name) {
        return ((TextView) view(d, name)).getText().toString();
    }

    static void type(Dialog d, String name, String text) {
        ((EditText) view(d, name)).setText(text);
    }

    /** The text of the message dialog once it shows (it is then closed). */
    static String message() {
        // Waits for the newest dialog to be a showing message dialog; because it is dismissed
        // next, a later call waits for the next message rather than seeing this one again.
        TestServer.await(() -> ShadowDialog.getLatestDialog() instanceof RyShowActionDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        d.dismiss();
        // The text view can still be read after the dialog is dismissed.
        return text(d, "action_text");
    }

    static String idCard(int age) {
        // Builds an 18-character id number whose middle eight digits are a birth date, formatted
        // yyyyMMdd, of age years and one day ago; the holder therefore turned that age the day
        // before, so idCard(12) is a minor and idCard(30) an adult.
        return "110101" + LocalDate.now().minusYears(age).minusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE) + "1234";
    }

    @Test
    public void guestVerifiesAsMinorAndIsLoggedOutWhenTimeIsUp() throws Exception {
        // A 1-minute minor limit set before login means the verified minor stores game_limit_time
        // 1.
        server.minorLimitMinutes = 1;
        Game s = guestLogin();
        SharedPreferences sp = s.activity.getSharedPreferences("game_time_data_" + s.uid, Context.MODE_PRIVATE);
        // A fresh guest stores age_certification 0; a verified minor stores 1 and an adult 2.
        assertEquals(0, sp.getInt("age_certification", -1));
        assertEquals("您当前为游客模式，请尽快实名认证", sp.getString("tourist_toast_message", ""));

        view(shown(RyAntiAddictionSystemDialog.class), "btn_real_name_authentication").performClick();
        RyUserInfoRealNameDialog realName = shown(RyUserInfoRealNameDialog.class);
        type(realName, "et_user_name", "小明");
        type(realName, "et_user_id_card", idCard(12));
        view(realName, "btn_submit").performClick();
        // The verification reply arrives asynchronously; the stored certification turns to 1 for
        // this 12-year-old.
        TestServer.await(() -> sp.getInt("age_certification", 0) == 1);
        assertEquals("实名认证成功  你已认证为未成年玩家", message());
        assertEquals(1, sp.getInt("game_limit_time", 0));

        // Advancing the looper clock by 61 seconds counts one minute of play: game_time becomes 1,
        // the online_time report carries "1", and with the 1-minute limit the limit dialog opens.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertEquals(1, sp.getInt("game_time", 0));
        TestServer.await(() -> !server.received("api/user/online_time").isEmpty());
        assertEquals("1", server.received("api/user/online_time").get(0).get("game_time"));
        RyGameTimeLimitDialog limit = shown(RyGameTimeLimitDialog.class);
        assertEquals(sp.getString("game_time_limit_alert_message", "-"), text(limit, "tv_limit_content"));
        // Confirming the limit logs the game out with code 1.
        view(limit, "btn_limit_confirm").performClick();
        assertEquals(1, s.logout);
    }

    @Test
    public void guestOutOfTimeIsSentToTheVerificationPage() throws Exception {
        server.guestLimitMinutes = 1;
        Game s = guestLogin();
        RyAntiAddictionSystemDialog prompt = shown(RyAntiAddictionSystemDialog.class);
        // Time still remains at this point, so closing the prompt opens no limit dialog.
        view(prompt, "iv_close").performClick(); // time left: the guest plays on
        assertTrue(shown(RyGameTimeLimitDialog.class) == null);

        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        RyGameTimeLimitDialog limit = shown(RyGameTimeLimitDialog.class);
        assertEquals("游客体验时间已用完，请实名认证后继续游戏", text(limit, "tv_limit_content"));
        // For a guest, confirming the limit opens the verification page rather than a logout; the
        // page cannot be cancelled and its URL carries the uid and a token.
        view(limit, "btn_limit_confirm").performClick();
        RyHalfScreenWebDialog page = shown(RyHalfScreenWebDialog.class);
        assertFalse(page.cancelable);
        assertTrue(shadowOf(page.webView).getLastLoadedUrl()
                .startsWith(OutilString.REAL_NAME_CERTIFICATION_H5 + "?uid=" + s.uid + "&token="));

        // the prompt closed after the time is up shows the limit again
        prompt.show();
        // Once the time is up, closing the same prompt opens a new limit dialog instance; shown
        // returns it because it is the last one showing.
        view(prompt, "iv_close").performClick();
        RyGameTimeLimitDialog again = shown(RyGameTimeLimitDialog.class);
        assertTrue(again != null && again != limit);
        view(again, "btn_limit_confirm").performClick();
    }

    @Test
    public void guestPayOpensTheVerificationPage() throws Exception {
        // Pay type 1 from the server reaches GameTimeStatisticUtil.antiAddictionPayType at login.
        server.touristPayType = 1;
        Game s = guestLogin();
        assertEquals(1, GameTimeStatisticUtil.antiAddictionPayType);
        HashMap<String, String> order = new HashMap<>();
        order.put("gameOrder", "g" + System.nanoTime());
        order.put("money", "6.00");
        order.put("goodName", "gems");
        ZSwanCore.getInstance().pay(s.activity, order); // its ReportData.sendReportPay opens the page
        TestServer.await(() -> shown(RyHalfScreenWebDialog.class) != null);
        RyHalfScreenWebDialog page = shown(RyHalfScreenWebDialog.class);
        assertFalse(page.cancelable);
        // The URL ends with markers for a payment entry, the first page and the pay type taken
        // from the server.
        assertTrue(page.url.endsWith("&isPay=1&isFirstPage=1&tourist_pay_type=1"));
        // The guest's unverified payment is also recorded in the per-uid preferences.
        assertTrue(s.activity.getSharedPreferences("game_time_data_" + s.uid, Context.MODE_PRIVATE).getBoolean("pay_but_not_certification", false));
    }

    @Test
    public void adultVerificationCallsListener_refusalShowsServerMessage() throws Exception {
        Game s = guestLogin();
        final Bundle[] result = new Bundle[1];
        // Only the success callback records anything; the test waits on it below.
        RyUserInfoRealNameDialog dialog = new RyUserInfoRealNameDialog(s.activity, ZsPlatform.requestManager, new RealNameSingleListener() {
            public void onCallback_sucees(int type, Bundle b) { result[0] = b; }
            public void onCallback_fail(int type, Bundle b) { }
            public void onCallbackThirdLogin(int type, Bundle b, RyBaseDialog d) { }
        });
        // In this callback mode the back arrow is hidden, as the next assertion expects.
        dialog.setNeedCallback(true, 1, 1);
        dialog.show();
        assertEquals(View.GONE, view(dialog, "iv_back").getVisibility());
        assertEquals("当前认证账号：" + s.account, text(dialog, "tv_user_account"));
        type(dialog, "et_user_name", "张三");
        // With a name but no id number, the dialog asks for the number; a short value such as
        // "12345" is then rejected as a malformed id.
        view(dialog, "btn_submit").performClick();
        assertEquals("请输入证件号码", message());
        type(dialog, "et_user_id_card", "12345");
        view(dialog, "btn_submit").performClick();
        assertEquals("身份证号码有误", message());

        // An adult id is accepted: the success bundle has is_adult true and the preferences store
        // 2.
        type(dialog, "et_user_id_card", idCard(30));
        view(dialog, "btn_submit").performClick();
        TestServer.await(() -> result[0] != null);
        assertTrue(result[0].getBoolean("is_adult"));
        assertEquals(2, s.activity.getSharedPreferences("game_time_data_" + s.uid, Context.MODE_PRIVATE).getInt("age_certification", -1));
        assertEquals("实名认证成功  你已认证为成年玩家", message());
        // LoginInfomayi.age is updated asynchronously, so it is awaited rather than asserted
        // directly.
        TestServer.await(() -> LoginInfomayi.age == 30);
    }

    @Test
    public void bindPhoneWithSmsCode() throws Exception {
        Game s = guestLogin();
        RyBandingPhoneDialog dialog = new RyBandingPhoneDialog(s.activity);
        dialog.show();
        assertEquals("您将要绑定的账号是：" + s.account, text(dialog, "tv_account"));
        // "139" followed by 10000000 + nanoTime % 90000000, always eight digits between 10000000
        // and 99999999, gives an 11-digit number that changes from run to run.
        String phone = "139" + (10000000 + System.nanoTime() % 90000000);
        type(dialog, "et_phone", phone);
        view(dialog, "tv_checked_code").performClick();
        assertEquals("验证码已发送", message());
        // Once a code has been sent, the send button is disabled.
        assertFalse(view(dialog, "tv_checked_code").isEnabled());
        type(dialog, "et_checked_code", "x");
        view(dialog, "tv_submit").performClick();
        assertEquals("验证码错误", message());
        // lastSmsCode returns the code the server issued for this number, so the second submission
        // matches.
        type(dialog, "et_checked_code", server.lastSmsCode(phone));
        view(dialog, "tv_submit").performClick();
        assertEquals("绑定成功", message());
        // A successful bind closes the dialog.
        assertFalse(dialog.isShowing());
    }
}
