package com.lanvadex.core.floatview.messagetoast;

import static com.bravaRa.view.com.UcSession.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;

import com.bravaRa.view.com.UcSession;
import com.lanvadex.means.OutilTool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageToastManagerTest {

    @Test
    public void toastShowsOverTopActivityUntilDismissed() throws Exception {
        OutilTool.register(Robolectric.buildActivity(Activity.class).setup().get());
        UcSession.field(MessageToastManager.class, "instance").set(null, null);
        MessageToastManager manager = MessageToastManager.getInstance();

        manager.showFloatToast("新消息", "您有一条新消息");
        manager.showFloatToast("second", "ignored while one shows");
        View toast = (View) UcSession.field(MessageToastManager.class, "mMessageToastView").get(manager);
        assertEquals("新消息", text(toast, "tv_message_title"));
        assertEquals("您有一条新消息", text(toast, "tv_message_content"));
        assertNotNull(toast.getParent());

        manager.dismissFloatToast();
        assertFalse(manager.isMessageToastShowing);
        assertNull(toast.getParent());
    }
}
