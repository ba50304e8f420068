/*
 * Drives RyLoginPresenter directly, with no dialogs, through three steps against the test server.
 * The steps are a phone-code registration, a password reset first with a wrong and then the right
 * code, and a login with the new password. A recording view keeps the last code and message and
 * the last success bundle. Each step waits for one of those fields, so the field is reset before
 * the next wait to stop a stale value from ending it early. A last part swaps in a RequestManager
 * whose findPwd fails twice, to check which messages the presenter reports.
 */
package com.bravaRa.view.presenter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.bravaRa.view.LoginDialogsTest;
import com.bravaRa.view.imview.RyLoginView;
import com.lanvadex.core.RequestCallBack;
import com.lanvadex.core.RequestManager;
import com.lanvadex.msdk.ZSwanCore;
import com.lanvadex.msdk.api.InitBeanmayi;
import com.lanvadex.msdk.api.listener.TgPlatFormListener;
import com.lanvadex.msdk.api.sdk.ZsPlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.SdkServer;
import testsupport.TestServer;

/** The presenter calls no dialog uses yet: phone + code registration and the password reset. */
@RunWith(RobolectricTestRunner.class)
public class RyLoginPresenterTest {

    /**
     * setOnfailture also receives success codes such as SEND_CODE_SECCUSS and CHANGE_PWD_SECCUSS,
     * which is why the test waits on code for those steps; both success methods store their bundle
     * in the same field.
     */
    static class View implements RyLoginView {
        int code;
        String msg;
        Bundle bundle;
        public void loginOnsuccess(TgPlatFormListener l, Bundle b) { bundle = b; }
        public void registOnsuccess(TgPlatFormListener l, Bundle b) { bundle = b; }
        public void findTempAccountSuccess(Bundle b) { }
        public void setAutoAccount(TgPlatFormListener l, Bundle b, String name, String pass) { }
        public void setOnfailture(int c, String m) { code = c; msg = m; }
    }

    @Test
    public void phoneRegisterThenResetPassword() {
        SdkServer server = TestServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ZSwanCore.getInstance().init(activity, "", new LoginDialogsTest.Listener());
        RequestManager rm = ZsPlatform.requestManager;
        InitBeanmayi init = ZsPlatform.init;
        View view = new View();
        RyLoginPresenter presenter = new RyLoginPresenter(view);
        // "135" followed by an eight-digit number from 10000000 to 99999999, giving eleven digits;
        // a remainder of 5 yields "13510000005".
        String phone = "135" + (10000000 + System.nanoTime() % 90000000);

        presenter.getSmsCode("phone_register", rm, phone, activity);
        TestServer.await(() -> view.code == RyLoginPresenter.SEND_CODE_SECCUSS);
        // The code is read back from the server for this number, so registration uses whatever
        // code was actually issued.
        presenter.registerAccount(activity, rm, null, phone, "pass123", server.lastSmsCode(phone), init);
        TestServer.await(() -> view.bundle != null);
        assertEquals(phone, view.bundle.getString("name"));

        // Cleared so the wait below cannot pass on the SEND_CODE_SECCUSS left by the registration
        // step.
        view.code = 0;
        presenter.getSmsCode("find_pwd", rm, phone, activity);
        TestServer.await(() -> view.code == RyLoginPresenter.SEND_CODE_SECCUSS);
        view.code = 0;
        // "1" as code is expected to be refused; the presenter reports that through register_fail
        // with the server's message.
        presenter.findPWD(activity, rm, null, phone, "newpass1", "1");
        TestServer.await(() -> view.code == RyLoginPresenter.register_fail);
        assertEquals("验证码错误", view.msg);
        presenter.findPWD(activity, rm, null, phone, "newpass1", server.lastSmsCode(phone));
        TestServer.await(() -> view.code == RyLoginPresenter.CHANGE_PWD_SECCUSS);

        // Cleared because registration left a bundle, which would end the login wait at once.
        view.bundle = null;
        // The login reply carries the phone under "phone", while the registration reply carried it
        // under "name".
        presenter.loginAccount(activity, rm, phone, "newpass1", 1, "", "", init, null);
        TestServer.await(() -> view.bundle != null);
        assertEquals(phone, view.bundle.getString("phone"));

        // a failed reset request says so: a network error, then a timeout
        RequestManager failing = new RequestManager(activity) {
            @Override
            public void findPwd(Context c, String p, String pwd, String code, RequestCallBack cb) {
                cb.onRequestError("connection refused");
                cb.onRequestTimeout("read timed out");
            }
        };
        List<String> messages = new ArrayList<>();
        // Collects every message instead of keeping only the last, so both failures can be
        // checked.
        new RyLoginPresenter(new View() {
            public void setOnfailture(int c, String m) { messages.add(m); }
        }).findPWD(activity, failing, null, phone, "newpass2", "1");
        assertEquals(Arrays.asList("网络出错误，请重试", "网络超时"), messages);
    }
}
