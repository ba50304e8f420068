/*
 * Follows the float ball from login to logout. It appears after UcSession.login, snaps to the
 * right edge after a drag past the middle, and shows unread and age-certification markers on the
 * side away from that edge. It then docks half off the edge, leaves on zhuxiao with logout code 1,
 * and moves to a new activity once the old one finishes. Time is advanced with
 * ShadowLooper.idleMainLooper, so the checks depend on the delays the manager posts. Position is
 * read from the ball's WindowManager.LayoutParams.
 */
package com.lanvadex.core.floatview.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.bravaRa.view.com.UcSession;
import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.ZSwanCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FloatViewManagerTest {

    /**
     * Visibility of the ball's child with the given resource name.
     */
    static int shown(View ball, String id) {
        return ball.findViewById(UcSession.id(ball.getContext(), id)).getVisibility();
    }

    @Test
    public void ballShowsAfterLoginDocksAtEdgeShowsMarkersAndHidesAfterLogout() throws Exception {
        UcSession s = UcSession.login();
        FloatViewManager manager = FloatViewManager.getFloatManager(s.activity);
        View ball = UcSession.ball(s.activity);
        assertTrue(manager.isShowing());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) ball.getLayoutParams();
        int width = s.activity.getWindowManager().getDefaultDisplay().getWidth();

        // dragged past the middle, it snaps to the right edge
        float[][] path = {{20, 200}, {width - 40, 300}, {width - 40, 300}};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            ball.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i], path[i][0], path[i][1], 0));
        }
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        // Flush with the right edge: a 480-wide screen and a 60-wide ball give x 420.
        assertEquals(width - ball.getWidth(), params.x);
        // the touch cancelled the first show's fade too: 3 s after that show it still stands
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(width - ball.getWidth(), params.x);

        // markers go on the side away from the edge
        BaseZHwanCore.unreadCount = 2;
        manager.showFloatView();
        assertEquals(View.VISIBLE, shown(ball, "iv_float_menu_new_left"));
        assertEquals(View.GONE, shown(ball, "iv_float_menu_new_right"));
        BaseZHwanCore.unreadCount = 0;
        manager.showFloatView();
        assertEquals(View.GONE, shown(ball, "iv_float_menu_new_left"));
        for (int cert : new int[]{0, 2}) {
            // The certification value goes to a per-uid preferences file; updateRedDot reads it
            // back, and 0 shows the red dot while 2 hides it.
            s.activity.getSharedPreferences("game_time_data_" + s.uid, Context.MODE_PRIVATE).edit()
                    .putInt("age_certification", cert).commit();
            FloatMenuView.updateRedDot(s.uid, s.activity);
            assertEquals(cert == 0 ? View.VISIBLE : View.GONE, shown(ball, "iv_float_menu_red_dot_left"));
        }

        // 3 s later it docks half off the edge
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // Half the ball past the edge, with integer division: 480 - 60 / 2 gives 450.
        assertEquals(width - ball.getWidth() / 2, params.x);

        // Logging out removes the ball from its window and reports code 1 to the session listener.
        ZSwanCore.getInstance().zhuxiao(s.activity);
        assertFalse(manager.isShowing());
        assertNull(ball.getParent());
        assertEquals(1, s.logoutCode);

        // once its activity has finished, the manager serves the next activity
        s.activity.finish();
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        // After the old activity finished, getFloatManager(next) serves the new one, so the ball's
        // context becomes next.
        FloatViewManager.getFloatManager(next).showFloatView();
        assertTrue(FloatViewManager.getFloatManager(next).isShowing());
        assertSame(next, UcSession.ball(next).getContext());
    }
}
