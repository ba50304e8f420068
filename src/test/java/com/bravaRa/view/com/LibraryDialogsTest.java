/*
 * Drives several SDK dialogs and views under Robolectric: a payout-account dialog, the cash-out
 * dialog and the follow-up prompt it leads to, the feedback dialog, the welcome page and a log
 * overlay. Views are found by resource name and tapped through UcSession helpers.
 * ShadowDialog.getLatestDialog is used to reach whichever dialog opened last. Server replies
 * arrive asynchronously, so every check that depends on one waits through TestServer.await, and
 * tearDown calls UcSession.dismissAll after each test.
 */
package com.bravaRa.view.com;

import static com.bravaRa.view.com.UcSession.actionText;
import static com.bravaRa.view.com.UcSession.click;
import static com.bravaRa.view.com.UcSession.text;
import static com.bravaRa.view.com.UcSession.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.api.listener.ZSResultListener;
import com.lanvadex.msdk.api.sdk.ZsPlatform;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import testsupport.TestServer;

@RunWith(RobolectricTestRunner.class)
public class LibraryDialogsTest {

    @After
    public void tearDown() {
        UcSession.dismissAll();
    }

    @Test
    public void alipayAndCashOutDialogsWorkAgainstTheServer() throws Exception {
        UcSession s = UcSession.login();
        new RyAlipayAccountDialog(s.activity, ZsPlatform.requestManager).show();
        Dialog alipay = ShadowDialog.getLatestDialog();
        // The first value fails the dialog's format check and leaves it open, so the second
        // submission is the one that closes it; the latest toast is still the format error
        // afterwards, so the accepted submission raises no toast of its own.
        for (String account : new String[]{"nope", "13800000000"}) {
            ((EditText) view("et_alipay_account")).setText(account);
            ((EditText) view("et_alipay_name")).setText("张三");
            click(alipay, "btn_submit_alipay_account");
        }
        TestServer.await(() -> !alipay.isShowing());
        assertEquals("支付宝账号格式有误", ShadowToast.getTextOfLatestToast());
        // A fresh dialog loads the stored account from the server and hides the edit section, so
        // after a save it shows the account read-only.
        new RyAlipayAccountDialog(s.activity, ZsPlatform.requestManager).show();
        TestServer.await(() -> "13800000000".equals(text("tv_alipay_account")));
        assertEquals(View.GONE, view("ll_alipay_account_edit").getVisibility());

        // Runs the cash-out flow once for each withdrawal type (1 and 2), each time on a new
        // dialog built with a balance of 12.5.
        for (int type = 1; type <= 2; type++) {
            new RyBenefitsCashOutDialog(s.activity, ZsPlatform.requestManager, 12.5, 3).show();
            Dialog cash = ShadowDialog.getLatestDialog();
            // The balance passed to the constructor appears with a currency sign and unit, e.g.
            // 12.5 becomes "￥ 12.5 元".
            assertEquals("￥ 12.5 元", text("tv_balance"));
            RadioGroup types = view("rg_cash_out_type"), amounts = view("rg_cash_out_money");
            // Both radio groups are filled from the server reply, so the test waits for two
            // options in each before pressing anything.
            TestServer.await(() -> types.getChildCount() == 2 && amounts.getChildCount() == 2);
            // Submitting with nothing checked only raises a toast asking for both a type and an
            // amount.
            click(cash, "btn_cash_out_submit");
            assertEquals("请选择提现方式和提现金额", ShadowToast.getTextOfLatestToast());
            // Options are checked by view id: the type id equals the loop value and the amount id
            // is 10 plus it, so type 2 selects amount id 12.
            types.check(type);
            amounts.check(10 + type);
            click(cash, "btn_cash_out_submit");
            // Only type 1 ends with the success toast and a closed dialog; for type 2 the reply
            // opens a follow-up dialog instead, which is checked after the loop.
            if (type == 1) {
                TestServer.await(() -> "提现申请已提交".equals(ShadowToast.getTextOfLatestToast()) && !cash.isShowing());
            }
        }
        // type 2: the server asks to follow its official account, whose name the dialog copies
        TestServer.await(() -> ShadowDialog.getLatestDialog() instanceof RyFollowOfficialAccountDialog);
        assertEquals("请关注公众号，在公众号内领取提现", text("tv_follow_account_content"));
        // The copy button puts the account name from the server reply on the clipboard and
        // confirms with a toast.
        click(ShadowDialog.getLatestDialog(), "btn_copy_account");
        assertEquals("sdk_service", UcSession.clip(s.activity));
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackWelcomePageAndLogOverlay() throws Exception {
        UcSession.forgetDialogs();
        // A bare activity with no logged-in session is enough for the feedback checks.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new RyFeedBackDialog(activity).show();
        Dialog feedback = ShadowDialog.getLatestDialog();
        // Validation runs content first, then contact: an empty form asks for content, and once
        // content is filled in it asks for contact details.
        click(feedback, "tv_submit");
        assertEquals("请输入内容", actionText());
        ((EditText) feedback.findViewById(UcSession.id(activity, "et_feedback"))).setText("卡顿");
        click(feedback, "tv_submit");
        assertEquals("请输入联系方式", actionText());

        Ry_WelcomePage page = new Ry_WelcomePage(activity);
        // The page background must come from the drawable with that name, looked up by name
        // because the id is resolved at runtime.
        assertEquals(activity.getResources().getIdentifier("hxmayi_land", "drawable", activity.getPackageName()),
                shadowOf(page.getBackground()).getCreatedFromResId());

        // The overlay lists sent stats logs; its last row starts with a label holding the URL's
        // type parameter, so type=login shows as "统计【login】" followed by the URL.
        BaseZHwanCore.sendLog("http://api.stats.sdk.example/s?x=1&type=login&appid=1");
        boolean[] closed = {false};
        Ry_TestView overlay = new Ry_TestView(activity, new ZSResultListener() {
            public void onSuccess(Bundle bundle) { closed[0] = true; }
            public void onFailture(String msg) { }
        });
        ListView lv = overlay.findViewById(UcSession.id(activity, "lv"));
        View row = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
        assertTrue(((TextView) row).getText().toString().startsWith("统计【login】http://api.stats.sdk.example"));
        View close = overlay.findViewById(UcSession.id(activity, "iv_close"));
        // Both down/up pairs carry time 0, so they fall inside the two-second window and the
        // listener's onSuccess fires.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP,
                MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) { // two taps within 2 s close it
            close.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5, 5, 0));
        }
        assertTrue(closed[0]);

        // removed without the double tap, an overlay stops polling
        Ry_TestView other = new Ry_TestView(activity, null);
        // Attached and then removed at once, without the double tap that would close it through
        // the listener.
        activity.addContentView(other, new ViewGroup.LayoutParams(10, 10));
        ((ViewGroup) other.getParent()).removeView(other);
        // Real sleeps, with the main looper idled between them, give any scheduled polling time to
        // run; an idle looper afterwards means the detached overlay queued no further work.
        Thread.sleep(1000);
        ShadowLooper.idleMainLooper();
        Thread.sleep(700);
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
    }
}
