/*
 * Runs the login dialogs end to end against a local test server: registering, account login from
 * the saved-account drop-down, switching accounts, and phone login by SMS code. Each test starts
 * the SDK on a fresh activity, opens a dialog through ZSwanCore.login, and uses TestServer.await
 * to wait for server round trips. A failure message is read from the RyShowActionDialog that
 * appears; a null from click means the dialog closed on success. Account names and phone numbers
 * come from System.nanoTime, so repeated runs against the same server do not clash.
 */
package com.bravaRa.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bravaRa.view.com.RyHalfScreenWebDialog;
import com.bravaRa.view.com.RyShowActionDialog;
import com.lanvadex.means.OutilString;
import com.lanvadex.means.ResourceUtil;
import com.lanvadex.means.SPUtils;
import com.lanvadex.msdk.ZSwanCore;
import com.lanvadex.msdk.api.listener.TgPlatFormListener;
import com.lanvadex.msdk.api.sdk.ZsPlatform;
import com.mobile.auth.gatewayauth.AliAuthLoginUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import standin.SdkServer;
import testsupport.TestServer;

/** The classic login dialogs from ZSwanCore.login (the one-tap check fails: no SIM number). */
@RunWith(RobolectricTestRunner.class)
public class LoginDialogsTest {

    /**
     * Holds the bundle from the last login or switch callback; any code other than 1 stores null,
     * so a failure shows as null instead of leaving an older result.
     */
    public static class Listener implements TgPlatFormListener {
        public Bundle login, change;
        public void InitCallback(int code, Bundle b) { }
        public void LoginCallback(int code, Bundle b) { login = code == 1 ? b : null; }
        public void LoginOutCallback(int code, Bundle b) { }
        public void ChangeAccountCallback(int code, Bundle b) { change = code == 1 ? b : null; }
        public void ExitCallback(int code, Bundle b) { }
        public void payCallback(int code, Bundle b) { }
    }

    /**
     * Started once before all tests, so accounts made by one test may still exist when a later
     * test runs.
     */
    static SdkServer server;
    Activity activity;
    Listener listener = new Listener();

    @BeforeClass
    public static void startServer() {
        server = TestServer.start();
    }

    @Before
    public void initSdk() {
        // A fresh activity for each test, and the SDK initialised on it before any login.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ZSwanCore.getInstance().init(activity, "", listener);
    }

    <T extends View> T view(Dialog d, String id) {
        // Finds a view by resource name, so the tests need no R class.
        return d.findViewById(ResourceUtil.getViewId(activity, id));
    }

    <T extends Dialog> T opened(Class<T> type, Dialog old) {
        // Waits until the newest dialog has the wanted type and is not old, so a reopened dialog
        // of the same type is not confused with the one already showing.
        TestServer.await(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog() != old);
        return type.cast(ShadowDialog.getLatestDialog());
    }

    /** Clicks; returns the message it shows (then closed), or null when the dialog closed instead. */
    String click(Dialog d, String id) {
        view(d, id).performClick();
        // Stops waiting once the dialog has closed or a message dialog is showing; which one
        // happened decides what is returned.
        TestServer.await(() -> !d.isShowing() || ShadowDialog.getLatestDialog() instanceof RyShowActionDialog
                && ShadowDialog.getLatestDialog().isShowing());
        if (!d.isShowing()) {
            return null;
        }
        Dialog msg = ShadowDialog.getLatestDialog();
        // Dismissed so the message does not cover the next click.
        msg.dismiss();
        return ((TextView) view(msg, "action_text")).getText().toString();
    }

    String register(RyConversionAccountRegisterDialog d, String name) {
        // Consent is set directly, so only the account and password decide the result.
        d.isContractChecked = true;
        ((EditText) view(d, "et_account")).setText(name);
        ((EditText) view(d, "et_password")).setText("secret1");
        return click(d, "btn_account_register");
    }

    void dropDown(Dialog d, String button) {
        view(d, button).performClick();
        // The drop-down opens as a popup, found through the application shadow.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView lv = pop.getContentView().findViewById(ResourceUtil.getViewId(activity, "listaccuont"));
        // Clicks the first saved entry; its handler fills the fields and must close the popup.
        lv.getAdapter().getView(0, null, lv).findViewById(ResourceUtil.getViewId(activity, "tv_account_name")).performClick();
        assertFalse(pop.isShowing());
    }

    @Test
    public void registerChecksFieldsThenLogsIn() {
        ZSwanCore.getInstance().login(activity);
        RyConversionAccountRegisterDialog reg = opened(RyConversionAccountRegisterDialog.class, null);
        EditText account = view(reg, "et_account");
        EditText password = view(reg, "et_password");
        // A new register dialog opens with a 15-character account already filled in.
        assertEquals(15, account.length());
        // Without consent, the consent message appears before any field check.
        assertEquals("请阅读并同意用户协议", click(reg, "btn_account_register"));
        view(reg, "iv_contract_check_box").performClick();
        // Each case is {account, password, expected message}: empty account, empty password,
        // 3-character account, 5-character password, and an 11-digit all-numeric account.
        String[][] cases = {{"", "secret1", "请输入账号"}, {"lplayer", "", "请输入密码"},
                {"abc", "secret1", "账号需在 6 位到 16 位之间！"}, {"lplayer", "12345", "密码长度为 6 到 16 位之间"},
                {"13812345678", "secret1", "账号不能为纯数字"}};
        for (String[] c : cases) {
            account.setText(c[0]);
            password.setText(c[1]);
            assertEquals(c[2], click(reg, "btn_account_register"));
        }
        // After the all-digit case the account field is expected to be cleared.
        assertEquals("", account.getText().toString());

        // "lr" plus the last eight digits of nanoTime, so the name is never all digits and differs
        // between runs.
        String name = "lr" + System.nanoTime() % 100000000;
        assertNull(register(reg, name));
        // The login bundle carries the account but no password, and no log line may contain the
        // password.
        assertEquals(name, listener.login.getString("account"));
        assertNull(listener.login.getString("password"));
        assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains("secret1")));
        // The new account is first in the saved-account list.
        assertEquals(name, SPUtils.getUserToList(activity).get(0).getAccount());

        // a saved account opens the account login; its register link, with a taken account
        ZSwanCore.getInstance().login(activity);
        // With an account saved, login opens the account login dialog instead of the register one.
        RyConversionAccountLoginDialog login = opened(RyConversionAccountLoginDialog.class, null);
        view(login, "tv_account_register").performClick();
        // Waits for a new register instance (not reg); registering the same name again must report
        // that it is taken.
        assertEquals("该账号已被注册", register(opened(RyConversionAccountRegisterDialog.class, reg), name));
    }

    @Test
    public void accountLoginThenSwitch() {
        ZSwanCore.getInstance().login(activity);
        String name = "la" + System.nanoTime() % 100000000;
        assertNull(register(opened(RyConversionAccountRegisterDialog.class, null), name));
        String uid = listener.login.getString("uid");
        // Cleared so that the later check proves a new login happened.
        listener.login = null;

        ZSwanCore.getInstance().login(activity);
        RyConversionAccountLoginDialog d = opened(RyConversionAccountLoginDialog.class, null);
        EditText account = view(d, "et_account");
        EditText password = view(d, "et_password");
        // Both fields are blanked so that only the drop-down can fill them.
        account.setText("");
        password.setText("");
        dropDown(d, "iv_select_account");
        assertEquals(name, account.getText().toString());
        // Choosing the saved entry also restores the stored password.
        assertEquals("secret1", password.getText().toString());
        password.setText("wrong12");
        // A wrong password keeps the dialog open and shows the error.
        assertEquals("密码错误", click(d, "btn_account_login"));
        password.setText("secret1");
        assertNull(click(d, "btn_account_login"));
        assertEquals(uid, listener.login.getString("uid"));

        // entered as a switch (user centre): ChangeAccountCallback
        AliAuthLoginUtil.INSTANCE.doAliAuthLogin(activity, ZsPlatform.init, listener, ZsPlatform.requestManager, 2,
                ZSwanCore.getInstance().zsPlatform);
        // The dialog was reopened as a switch, so success goes to ChangeAccountCallback with the
        // same uid.
        assertNull(click(opened(RyConversionAccountLoginDialog.class, d), "btn_account_login"));
        assertEquals(uid, listener.change.getString("uid"));
    }

    @Test
    public void phoneLoginWithSmsCode() {
        ZSwanCore.getInstance().login(activity);
        // The register dialog's phone link moves to the phone login dialog.
        view(opened(RyConversionAccountRegisterDialog.class, null), "tv_phone_login").performClick();
        RyConversionPhoneLoginDialog d = opened(RyConversionPhoneLoginDialog.class, null);
        view(d, "iv_customer_service").performClick();
        // Customer service opens the half-screen web page with the game id and pack id as query
        // fields.
        assertTrue(webPage().startsWith(OutilString.MANUAL_SERVICE_H5 + "?gid=1001&pkid=1"));
        ((Spanned) ((TextView) view(d, "tv_contract")).getText()).getSpans(12, 16, ClickableSpan.class)[0].onClick(null);
        // The clicked span covers characters 12 to 16 of the contract text and opens the privacy
        // policy.
        assertEquals(OutilString.PRIVACY_POLICY, webPage());
        EditText phone = view(d, "et_phone");
        // An empty number is rejected before any request is sent.
        assertEquals("请输入手机号", click(d, "btn_get_sms_code"));
        phone.setText("1380013");
        // A 7-digit number is rejected as malformed.
        assertEquals("输入手机号码有误", click(d, "btn_get_sms_code"));
        // 137 plus a value from 10000000 to 99999999 gives an 11-digit number that is new on each
        // run.
        String number = "137" + (10000000 + System.nanoTime() % 90000000);
        phone.setText(number);
        d.isContractChecked = true;
        // Tries the wrong code 12345 before the real one.
        String uid = smsLogin(d, "12345");
        assertEquals(number, listener.login.getString("phone"));

        // a known phone: the dialog opens with it and logs in to the same account
        listener.login = null;
        ZSwanCore.getInstance().login(activity);
        // The number just used is remembered, so login now opens the phone dialog with it filled
        // in.
        RyConversionPhoneLoginDialog again = opened(RyConversionPhoneLoginDialog.class, d);
        phone = view(again, "et_phone");
        assertEquals(number, phone.getText().toString());
        phone.setText("");
        dropDown(again, "iv_select_phone");
        assertEquals(number, phone.getText().toString());
        again.isContractChecked = true;
        // The same number logs into the same account, so the uid matches the first login.
        assertEquals(uid, smsLogin(again, null));
    }

    String webPage() {
        // Returns the URL the latest half-screen web dialog loaded, and closes that dialog so
        // later checks see only their own.
        Dialog web = ShadowDialog.getLatestDialog();
        assertTrue(web instanceof RyHalfScreenWebDialog);
        web.dismiss();
        return shadowOf((WebView) view(web, "half_screen_web_view")).getLastLoadedUrl();
    }

    /** Gets a code, tries a wrong one first when given, then logs in. */
    String smsLogin(RyConversionPhoneLoginDialog d, String wrong) {
        String number = ((EditText) view(d, "et_phone")).getText().toString();
        view(d, "btn_get_sms_code").performClick();
        // Waits until the server has issued a code for this number.
        TestServer.await(() -> server.lastSmsCode(number) != null);
        // The get-code button is disabled once a code has been sent.
        assertFalse(view(d, "btn_get_sms_code").isEnabled());
        EditText code = view(d, "et_sms_code");
        if (wrong != null) {
            code.setText(wrong);
            assertEquals("验证码错误", click(d, "btn_phone_login"));
        }
        // Enters the code the server issued, which must log in and close the dialog.
        code.setText(server.lastSmsCode(number));
        assertNull(click(d, "btn_phone_login"));
        return listener.login.getString("uid");
    }
}
