/*
 * Checks that MessageToastManager shows a toast with title and content over the activity on top,
 * and ignores a second show while one is visible. It also checks that dismiss removes the view and
 * that a later toast attaches to whichever activity is on top by then. The singleton is reset by
 * reflection first, so the manager is created before any activity is passed to OutilTool.register.
 */
package com.lanvadex.core.floatview.messagetoast;

import static com.bravaRa.view.com.UcSession.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;

import com.bravaRa.view.com.UcSession;
import com.lanvadex.means.OutilTool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MessageToastManagerTest {

    @Test
    public void toastShowsOverTopActivityUntilDismissed() throws Exception {
        // first asked for while no activity is on top
        UcSession.field(MessageToastManager.class, "instance").set(null, null);
        MessageToastManager manager = MessageToastManager.getInstance();
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        OutilTool.register(first.get());

        manager.showFloatToast("新消息", "您有一条新消息");
        // Sent while the first toast shows; the text checks below prove it changed nothing.
        manager.showFloatToast("second", "ignored while one shows");
        View toast = (View) UcSession.field(MessageToastManager.class, "mMessageToastView").get(manager);
        assertEquals("新消息", text(toast, "tv_message_title"));
        assertEquals("您有一条新消息", text(toast, "tv_message_content"));
        // A parent means the view is attached to a window; after dismissal it has none.
        assertNotNull(toast.getParent());

        manager.dismissFloatToast();
        assertFalse(manager.isMessageToastShowing);
        assertNull(toast.getParent());

        // that activity ends; the next toast shows over the activity now on top
        first.pause().stop().destroy();
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        manager.showFloatToast("新消息", "第二条");
        View again = (View) UcSession.field(MessageToastManager.class, "mMessageToastView").get(manager);
        // The new toast view is built with the activity now on top as its context.
        assertSame(next, again.getContext());
        assertNotNull(again.getParent());
    }
}
