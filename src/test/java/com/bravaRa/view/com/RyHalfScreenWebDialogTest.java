/*
 * Tests the half-screen web dialog in three areas. First, the script bridge object registered as
 * "android" on its WebView. Second, a verification page whose close asks for confirmation before
 * quitting. Third, reloading from backup domains when a page load fails. Both tests start from
 * RealNameTest.guestLogin, so a uid, per-uid preferences and a listener recording logouts exist.
 * After each bridge call that opens or closes a dialog, the test idles the main looper before
 * checking.
 */
package com.bravaRa.view.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;

import com.lanvadex.means.HeartbeatService;
import com.lanvadex.means.OutilString;
import com.lanvadex.msdk.api.DomainConfig;
import com.lanvadex.msdk.api.GameTimeStatisticUtil;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.sdk.ZsPlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

/** The half-screen H5 page: its android bridge, the close that must not skip, the backup domains. */
@RunWith(RobolectricTestRunner.class)
public class RyHalfScreenWebDialogTest {

    @Test
    public void pageBridgeCalls() throws Exception {
        RealNameTest.Game s = RealNameTest.guestLogin();
        // Built with the three-argument constructor, the same way the login dialogs build it; the
        // page loads the given URL unchanged and shows its close icon.
        RyHalfScreenWebDialog dialog = new RyHalfScreenWebDialog(s.activity, OutilString.USER_AGREEMENT, ZsPlatform.requestManager); // as the login dialogs
        dialog.show();
        assertEquals(OutilString.USER_AGREEMENT, shadowOf(dialog.webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, dialog.ivDialogDismissPortrait.getVisibility());
        RyHalfScreenWebDialog.WebScriptInterface page =
                (RyHalfScreenWebDialog.WebScriptInterface) shadowOf(dialog.webView).getJavascriptInterface("android");

        // Set to 3 first so that the reset to 0 by the next call can be seen.
        GameTimeStatisticUtil.antiAddictionPayType = 3;
        // With false as the second argument, the call stores age_certification 1 and a 30-minute
        // limit, and clears the unverified-payment flag.
        page.updateAntiAddictionInfo(s.uid, false, "今日时长已用完", 30);
        SharedPreferences sp = s.activity.getSharedPreferences("game_time_data_" + s.uid, Context.MODE_PRIVATE);
        assertEquals(1, sp.getInt("age_certification", -1));
        assertEquals(30, sp.getInt("game_limit_time", -1));
        assertFalse(sp.getBoolean("pay_but_not_certification", true));
        assertEquals(0, GameTimeStatisticUtil.antiAddictionPayType);

        page.setUserAge(20);
        assertEquals(20, LoginInfomayi.age);
        // Clears earlier service starts so the next one can only come from setConversionEvent.
        shadowOf(s.activity.getApplication()).clearStartedServices();
        // A conversion event (here 1003) starts the heartbeat service.
        page.setConversionEvent(s.uid, 1003);
        assertEquals(HeartbeatService.class.getName(),
                shadowOf(s.activity.getApplication()).getNextStartedService().getComponent().getClassName());

        page.realNameCertify();
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowDialog.getLatestDialog() instanceof RyUserInfoRealNameDialog);
        page.bindPhone();
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowDialog.getLatestDialog() instanceof RyBandingPhoneDialog);

        // dismissDialog closes the page; after showing it again, logout both closes it and reports
        // logout code 1 to the game.
        page.dismissDialog();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        dialog.show();
        page.logout();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertEquals(1, s.logout);
    }

    @Test
    public void verificationPageAsksBeforeQuitAndFailsOverToBackupDomains() throws Exception {
        RealNameTest.Game s = RealNameTest.guestLogin();
        String url = OutilString.REAL_NAME_CERTIFICATION_H5 + "?uid=" + s.uid + "&isFirstPage=1";
        // Built with the four-argument constructor for a first verification page.
        RyHalfScreenWebDialog dialog = new RyHalfScreenWebDialog(s.activity, url, ZsPlatform.requestManager, false);
        dialog.show();

        // Replaces DomainConfig's private domain list with two local addresses; the finally block
        // puts null back so later tests do not see them.
        Field f = DomainConfig.class.getDeclaredField("domains");
        f.setAccessible(true);
        f.set(DomainConfig.INSTANCE, new String[]{"http://127.0.0.1:1/", "http://127.0.0.1:2/"});
        WebView web = dialog.webView;
        try {
            // Each reported load error reloads the failing URL with BASE_DOMAIN replaced by the
            // next backup in order: the first error moves to port 1, and an error on that URL
            // moves to port 2.
            shadowOf(web).getWebViewClient().onReceivedError(web, -2, "unreachable", url);
            assertEquals(url.replace(OutilString.BASE_DOMAIN, "http://127.0.0.1:1/"), shadowOf(web).getLastLoadedUrl());
            shadowOf(web).getWebViewClient().onReceivedError(web, -2, "unreachable", web.getUrl());
            assertEquals(url.replace(OutilString.BASE_DOMAIN, "http://127.0.0.1:2/"), shadowOf(web).getLastLoadedUrl());
        } finally {
            f.set(DomainConfig.INSTANCE, null);
        }

        // The close icon does not close the page directly; it opens a confirmation dialog, and its
        // negative button closes the page and logs the game out with code 1.
        dialog.ivDialogDismissPortrait.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof RyAlertDialog);
        RealNameTest.<View>view(ShadowDialog.getLatestDialog(), "tv_negative").performClick(); // 残忍退出
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertEquals(1, s.logout);
    }
}
