/*
 * Checks each small SDK dialog on a fresh activity: it shows the texts it was given, runs the
 * callbacks on its buttons, and closes when it should. Views are found by resource name through
 * OutilTool.getIdByName. The last test covers close(), which also dismisses the dialogs shown
 * beneath it but leaves a message dialog open.
 */
package com.bravaRa.view.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import com.bravaRa.view.RyWebViewDialog;
import com.lanvadex.means.OutilTool;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class CoreDialogsTest {

    Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Resolves a view id from its name, so the tests need no R class.
     */
    private TextView text(android.app.Dialog dialog, String id) {
        return dialog.findViewById(OutilTool.getIdByName(id, "id", activity));
    }

    @Test
    public void alertShowsMessageAndRunsButtons() {
        AtomicBoolean negative = new AtomicBoolean();
        RyAlertDialog dialog = new RyAlertDialog(activity);
        dialog.setMessage("确定退出认证？");
        dialog.setPositiveButton("返回认证", null);
        // Only the negative button gets a listener; the positive one gets null.
        dialog.setNegativeButton("残忍退出", v -> negative.set(true));
        dialog.show();
        assertEquals("确定退出认证？", text(dialog, "tv_message").getText().toString());
        assertEquals("返回认证", text(dialog, "tv_positive").getText().toString());
        // The negative click must run its listener.
        text(dialog, "tv_negative").performClick();
        assertTrue(negative.get());
        // The positive button, even with a null listener, leaves the dialog closed.
        text(dialog, "tv_positive").performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void introductionShowsTitleAndTextAndCloses() {
        RyIntroductionContentDialog dialog = new RyIntroductionContentDialog(activity, "用户协议", "第一条");
        dialog.show();
        assertEquals("用户协议", text(dialog, "tv_title").getText().toString());
        assertEquals("第一条", text(dialog, "tv_introduction_content").getText().toString());
        // The close icon must dismiss the dialog.
        dialog.findViewById(OutilTool.getIdByName("iv_close", "id", activity)).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void permissionContinueCallsListener() {
        AtomicBoolean clicked = new AtomicBoolean();
        RyPermissionDialog dialog = new RyPermissionDialog(activity, "需要存储权限", v -> clicked.set(true));
        dialog.show();
        assertEquals("需要存储权限", text(dialog, "tv_text").getText().toString());
        // Continue runs the given listener and also closes the dialog.
        text(dialog, "tv_continue").performClick();
        assertTrue(clicked.get());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void waitProgressShows() {
        // Only checks that the progress dialog can show without error.
        RyWaitProgressDialog dialog = new RyWaitProgressDialog(activity);
        dialog.show();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void welcomeGreetsOrShowsTouristTextAndClosesItself() throws InterruptedException {
        RyLoginWelcomeDialog dialog = new RyLoginWelcomeDialog(activity, "tom", "u1");
        dialog.show();
        // The greeting puts the given name into the welcome sentence.
        assertEquals("欢迎tom进入游戏，祝您游戏愉快！", text(dialog, "tv_login_welcome").getText().toString());

        // Saved preferences for uid u2 with age_certification 0 make the welcome show the stored
        // tourist message instead of the greeting.
        activity.getSharedPreferences("game_time_data_u2", Context.MODE_PRIVATE).edit()
                .putInt("age_certification", 0).putString("tourist_toast_message", "游客模式").commit();
        RyLoginWelcomeDialog tourist = new RyLoginWelcomeDialog(activity, "amy", "u2");
        tourist.show();
        assertEquals("游客模式", text(tourist, "tv_login_welcome").getText().toString());

        // Polls for up to 200 × 20 ms = 4 s, idling the main looper each time so a posted
        // auto-close can run.
        for (int i = 0; i < 200 && dialog.isShowing(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertFalse(dialog.isShowing());
    }

    @Test
    public void actionDialogShowsTextAndOkCloses() {
        RyShowActionDialog dialog = new RyShowActionDialog(activity);
        dialog.show();
        dialog.setActionText("网络错误");
        // Set after show to check that the text can still change while the dialog is visible.
        dialog.setCancelable(false);
        assertEquals("网络错误", text(dialog, "action_text").getText().toString());
        // The confirm button closes the dialog even though it is not cancelable.
        dialog.findViewById(OutilTool.getIdByName("action_one_dailog_action_btn_confirm", "id", activity)).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void webPageShowsTitleAndTellsOpenerOnClose() {
        AtomicBoolean dismissed = new AtomicBoolean();
        RyWebViewDialog dialog = new RyWebViewDialog(activity);
        // The second argument becomes the visible title.
        dialog.setWebUrl("http://127.0.0.1/", "消息详情");
        dialog.setOnDismissListener(d -> dismissed.set(true));
        dialog.show();
        assertEquals("消息详情", text(dialog, "tv_title").getText().toString());
        dialog.findViewById(OutilTool.getIdByName("iv_close", "id", activity)).performClick();
        // Idles the looper so the dismiss listener, which runs through it, fires before the check.
        ShadowLooper.idleMainLooper();
        assertTrue(dismissed.get());
    }

    @Test
    public void closeAlsoClosesTheDialogsUnderneathButNotAMessage() {
        // Three dialogs stacked: an introduction at the bottom, a message in the middle, and
        // another introduction on top.
        RyIntroductionContentDialog under = new RyIntroductionContentDialog(activity, "t", "c");
        under.show();
        RyShowActionDialog message = new RyShowActionDialog(activity);
        message.show();
        RyIntroductionContentDialog top = new RyIntroductionContentDialog(activity, "t2", "c2");
        top.show();
        ShadowLooper.idleMainLooper();
        // close() on the top dialog must also close the introduction beneath it but leave the
        // message open.
        top.close();
        // Idles the looper so the dismissals run before they are checked.
        ShadowLooper.idleMainLooper();
        assertFalse(top.isShowing());
        assertFalse(under.isShowing());
        assertTrue(message.isShowing());
    }
}
