/*
 * Tests the user centre dialog against the test server. It covers opening the centre from the
 * floating ball, the unread-message badge, the dialog behind each entry and switching account. It
 * also covers password-change validation, the empty message list, and the customer-service
 * contacts with their copy and jump actions. Sessions come from UcSession.login, and the value
 * returned by UcSession.click is used as the dialog that the tap opened. Server replies arrive
 * asynchronously, so each check that depends on one waits through TestServer.await.
 */
package com.bravaRa.view.com;

import static com.bravaRa.view.com.UcSession.actionText;
import static com.bravaRa.view.com.UcSession.click;
import static com.bravaRa.view.com.UcSession.text;
import static com.bravaRa.view.com.UcSession.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bravaRa.view.RyBaseDialog;
import com.bravaRa.view.RyWebViewDialog;
import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.api.LoginInfomayi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testsupport.TestServer;

@RunWith(RobolectricTestRunner.class)
public class RyUserCenterDialogTest {

    @After
    public void tearDown() {
        UcSession.dismissAll();
    }

    static Dialog openCentre(UcSession s) {
        // Builds the centre directly on the session activity, bypassing the ball, and returns it
        // as the newest dialog.
        new RyUserCenterDialog(s.activity).show();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void tapOnBallOpensUserCentreAndEachEntryItsDialog() throws Exception {
        UcSession s = UcSession.login();
        // One message is seeded for this uid, so the unread count should become 1 and the list
        // should hold a single row.
        TestServer.start().addMessage(s.uid, "欢迎", "welcome");
        View ball = UcSession.ball(s.activity);
        Thread.sleep(2100); // the ball takes no tap in its first 2 s
        // A down and an up at the same point (20, 200) with no time between them count as a tap.
        ball.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 200, 0));
        ball.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 20, 200, 0));
        Dialog centre = ShadowDialog.getLatestDialog();
        assertTrue(centre instanceof RyUserCenterDialog);
        View root = centre.getWindow().getDecorView();
        assertTrue(text(root, "tv_account").contains(s.account));
        assertTrue(text(root, "tv_user_uid").contains(s.uid));
        // The unread count is loaded from the server; the red dot shows once the count reaches 1.
        TestServer.await(() -> BaseZHwanCore.unreadCount == 1);
        assertEquals(View.VISIBLE, view("iv_message_unread_red_dot").getVisibility());

        // messages: the list; a tap opens the message page and marks it read
        Dialog messages = click(centre, "ll_user_game_msg");
        ListView list = view("list_msg");
        TestServer.await(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("欢迎", text(row, "tv_msg_list_title"));
        // Tapping the row opens the message in a web dialog, and the server marks it read,
        // bringing the count back to 0.
        list.performItemClick(row, 0, 0);
        assertTrue(ShadowDialog.getLatestDialog() instanceof RyWebViewDialog);
        TestServer.await(() -> BaseZHwanCore.unreadCount == 0);
        messages.dismiss();

        // Each pair maps an entry's view name to the simple class name of the dialog it must open;
        // each dialog is dismissed before the next so the newest dialog is always the one just
        // opened.
        String[][] entries = {{"tab_password_management", "RyUserInfoChangePwdDialog"}, {"tab_phone_binding", "RyBandingPhoneDialog"},
                {"tab_real_name_verify", "RyUserInfoRealNameDialog"}, {"ll_user_client_service", "RyClientServiceDialog"}};
        for (String[] e : entries) {
            Dialog d = click(centre, e[0]);
            assertEquals(e[1], d.getClass().getSimpleName());
            d.dismiss();
        }

        // switch account: no logout, the login screens entered as a switch
        click(centre, "tv_user_change_account");
        // Switching account closes the centre without calling the logout listener (the code stays
        // 0), and the login screen opens with RyBaseDialog.loginType set to 2.
        assertFalse(centre.isShowing());
        assertEquals(0, s.logoutCode);
        TestServer.await(() -> ShadowDialog.getLatestDialog() instanceof RyBaseDialog);
        assertEquals(2, RyBaseDialog.loginType);
    }

    @Test
    public void changePasswordChecksInputThenLogsOut() throws Exception {
        UcSession s = UcSession.login();
        Dialog pwd = click(openCentre(s), "tab_password_management");
        // Each row holds the old password, the new one, the confirmation and the expected message.
        // The cases are empty fields, a 5-character password outside the 6-to-16 range, a mismatch
        // and a wrong old password. The last row is valid, and its null means no message is
        // expected.
        String[][] cases = {{"", "", "", "请输入密码"}, {"pass123", "12345", "12345", "密码长度为6到16位之间"},
                {"pass123", "newpass1", "newpass2", "两次新密码不一致"}, {"wrong12", "newpass1", "newpass1", "原密码错误"},
                {"pass123", "newpass1", "newpass1", null}};
        for (String[] c : cases) {
            // Fills the three fields by index from the current row.
            for (int i = 0; i < 3; i++) {
                String f = new String[]{"et_old_pwd", "et_new_pwd", "et_new_pwd_confirm"}[i];
                ((EditText) pwd.findViewById(UcSession.id(s.activity, f))).setText(c[i]);
            }
            click(pwd, "tv_submit");
            if (c[3] != null) {
                // Waits for a message dialog that is showing, so the text read next belongs to
                // this case.
                TestServer.await(() -> ShadowDialog.getLatestDialog() instanceof RyShowActionDialog
                        && ShadowDialog.getLatestDialog().isShowing());
                assertEquals(c[3], actionText());
            }
        }
        // Only the valid change ends in a logout with code 1 and a closed dialog, after which the
        // uid is cleared to an empty string.
        TestServer.await(() -> s.logoutCode == 1 && !pwd.isShowing());
        assertEquals("", LoginInfomayi.zhognshangUid);
    }

    @Test
    public void noMessagesShowEmptyText_customerServiceListsContactsWithActions() throws Exception {
        UcSession s = UcSession.login();
        Dialog centre = openCentre(s);
        click(centre, "ll_user_game_msg");
        // A fresh session has no messages, so the empty-list text becomes visible.
        TestServer.await(() -> view("tv_empty_msg").getVisibility() == View.VISIBLE);
        Dialog kefu = click(centre, "ll_user_client_service");
        LinearLayout list = view("ll_client_service");
        TestServer.await(() -> list.getChildCount() == 10); // 5 rows with spacers; an empty number is skipped
        String qq = "android.intent.action.VIEW mqqwpa://im/chat?chat_type=wpa&uin=800012345";
        String[] expected = {"复制:" + qq, "复制:android.intent.action.DIAL tel:4000123456", "复制:sdk_service",
                "复制:service@example.com", "跳转:" + qq};
        for (int i = 0; i < 5; i++) {
            // Rows sit at odd child indices (1, 3, 5, 7, 9) because each row follows a spacer, so
            // i = 2 reads child 5.
            View copy = list.getChildAt(2 * i + 1).findViewById(UcSession.id(s.activity, "tv_client_service_copy"));
            copy.performClick();
            Intent started = shadowOf(s.activity).getNextStartedActivity();
            // An action either starts an activity (dial or view intent) or copies text; when no
            // activity was started, the clipboard content is compared instead, and the result is
            // joined to the button label with a colon.
            String done = started == null ? UcSession.clip(s.activity) : started.getAction() + " " + started.getData();
            assertEquals(expected[i], text(copy, "tv_client_service_copy") + ":" + done);
        }

        // The phone icon opens the phone-binding dialog; the feedback icon opens the real-name
        // dialog and closes the service dialog.
        assertEquals("RyBandingPhoneDialog", click(kefu, "iv_client_service_banding_phone").getClass().getSimpleName());
        assertTrue(click(kefu, "iv_client_service_feedback") instanceof RyUserInfoRealNameDialog);
        assertFalse(kefu.isShowing());
    }
}
