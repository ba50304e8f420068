/*
 * Drives ZSwanCore's login through the one-tap page LoginAuthActivity and its fallbacks. The first
 * test opens the page for result, clicks its login button, and passes the page's result back
 * through onActivityResult. It then checks the listener and the saved phone list, and cancelling a
 * second page must show the phone login dialog. The second test replaces ZsPlatform.requestManager
 * so that the key request either fails or answers status false. Both cases must show the account
 * register dialog instead.
 */
package com.mobile.auth.gatewayauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.telephony.TelephonyManager;

import com.bravaRa.view.LoginDialogsTest;
import com.bravaRa.view.RyConversionAccountRegisterDialog;
import com.bravaRa.view.RyConversionPhoneLoginDialog;
import com.lanvadex.core.RequestCallBack;
import com.lanvadex.core.RequestManager;
import com.lanvadex.means.SPUtils;
import com.lanvadex.msdk.ZSwanCore;
import com.lanvadex.msdk.api.sdk.ZsPlatform;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import testsupport.TestServer;

@RunWith(RobolectricTestRunner.class)
public class OneTapLoginTest {

    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    /** ZSwanCore.login up to the one-tap page it opens. */
    static LoginAuthActivity openPage(Activity game, ShadowActivity.IntentForResult[] started) {
        // login opens the page asynchronously, so the helper waits until an activity started for
        // result is recorded before taking it.
        ZSwanCore.getInstance().login(game);
        TestServer.await(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
        started[0] = shadowOf(game).getNextStartedActivityForResult();
        // Robolectric only records the started intent. The page is built from that same intent to
        // get a live LoginAuthActivity.
        return Robolectric.buildActivity(LoginAuthActivity.class, started[0].intent).setup().get();
    }

    @Test
    public void oneTapLoginThroughPageAndActivityResult() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        LoginDialogsTest.Listener listener = new LoginDialogsTest.Listener();
        ZSwanCore.getInstance().init(game, "", listener);
        // Builds an 11-digit number: 136 followed by an 8-digit part from 10000000 to 99999999,
        // which varies between runs. For example, a remainder of 5 gives 13610000005.
        String number = "136" + (10000000 + System.nanoTime() % 90000000);
        TelephonyManager tm = game.getSystemService(TelephonyManager.class);
        // A ready SIM and a line number are set so the one-tap flow has a phone number to use. The
        // test then expects that same number in the listener's login bundle.
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(tm).setLine1Number(number);

        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        LoginAuthActivity page = openPage(game, started);
        page.loginButton.performClick();
        // The page finishes only after its login request is answered, hence the wait rather than a
        // direct check.
        TestServer.await(page::isFinishing);
        // The original request code is passed back together with the page's result code and
        // intent, as the game activity would do when the page returns.
        ZSwanCore.getInstance().onActivityResult(started[0].requestCode, shadowOf(page).getResultCode(),
                shadowOf(page).getResultIntent());
        assertEquals(number, listener.login.getString("phone"));
        assertEquals(number, SPUtils.getPhoneFromList(game).get(0).getPhone());

        // cancelling the page (700000) shows the classic dialog for the saved phone
        openPage(game, started).cancelButton.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof RyConversionPhoneLoginDialog);
    }

    @Test
    public void failedKeyRequestOrEmptyKeyShowsClassicDialog() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        ZSwanCore.getInstance().init(game, "", new LoginDialogsTest.Listener());
        // A one-element array lets the anonymous request manager read a value that the loop
        // changes.
        String[] reply = {null};
        // Answers the key request synchronously from reply[0]. null reports a connection error,
        // and any other string is passed on as the reply body.
        ZsPlatform.requestManager = new RequestManager(game) {
            @Override
            public void getAliPhoneAuthKey(String phoneAuthPackage, RequestCallBack cb) {
                if (reply[0] == null) {
                    cb.onRequestError("connection refused");
                } else {
                    cb.onRequestSuccess(reply[0]);
                }
            }
        };
        for (String r : new String[]{null, "{\"status\":false,\"info\":\"\"}"}) {
            reply[0] = r;
            // The previous dialog is kept so the check below proves a new register dialog was
            // shown on each pass, not the one left from the first pass.
            Dialog old = ShadowDialog.getLatestDialog();
            ZSwanCore.getInstance().login(game);
            assertTrue(ShadowDialog.getLatestDialog() instanceof RyConversionAccountRegisterDialog);
            assertNotSame(old, ShadowDialog.getLatestDialog());
        }
    }
}
