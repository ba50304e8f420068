package com.solmevio.qszc.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Android issue 5497: in a full-screen window adjustResize does nothing, so the soft keyboard
 * covers the game's input fields. This shrinks the content view to the part of the window the
 * keyboard leaves visible, and gives it back the full height when the keyboard closes.
 */
public class AndroidBug5497Workaround {

    /**
     * The instance is kept alive only by the layout listener it registers, so calling this again
     * on the same activity adds a second listener.
     */
    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private final View mChildOfContent;
    private int usableHeightPrevious;

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
    }

    private void possiblyResizeChildOfContent() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        // Full screen: the status bar is hidden, so the usable height is the frame's bottom.
        int usableHeightNow = r.bottom;
        // Global layout fires often, and the requestLayout below triggers it again; this early
        // return stops that from looping once the height settles.
        if (usableHeightNow == usableHeightPrevious) return;

        int fullHeight = mChildOfContent.getRootView().getHeight();
        ViewGroup.LayoutParams lp = mChildOfContent.getLayoutParams();
        // More than a quarter of the screen hidden means the keyboard is open.
        lp.height = fullHeight - usableHeightNow > fullHeight / 4 ? usableHeightNow : ViewGroup.LayoutParams.MATCH_PARENT;
        mChildOfContent.requestLayout();
        // Recorded only after a resize, so the first layout with a non-zero bottom always applies.
        usableHeightPrevious = usableHeightNow;
    }
}
