package com.lanvadex.core.floatview.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;

import com.bravaRa.view.com.RyUserCenterDialog;
import com.lanvadex.msdk.BaseZHwanCore;

import java.security.InvalidParameterException;

/**
 * Manages the floating menu view.
 */
public class FloatViewManager implements FloatMenu {
    /**
     * This static singleton keeps its activity; once releaseFloatMenu has cleared its fields, or
     * that activity has finished, getFloatManager replaces it for the activity it is given.
     */
    private static FloatViewManager instance;
    private Context mActivity;

    private FloatMenuView mFloatMenuView;
    // click code passed to the listener
    public static final int ONCLICK_FLOATVIEW = 1;
    private WindowManager.LayoutParams mFloatMenuViewParams;
    private WindowManager mWindowManager;
    // whether the floating menu is currently attached to the window
    private volatile boolean isFloatMenuShowing;
    private FloatViewManager.OnFloatClickListener listener;
    private boolean isFullscreen;

    public void setOnFloatClickListener(FloatViewManager.OnFloatClickListener listener) {
        this.listener = listener;
    }

    /**
     * Ensures the context is an activity.
     *
     * @param context context
     */
    public void checkActivityContext(Context context) {
        if (context == null || !(context instanceof Activity)) {
            throw new InvalidParameterException("Context must be activity");
        }
    }


    /**
     * Returns the shared floating menu manager.
     */
    public static FloatViewManager getFloatManager(Context context) {
        // There is no synchronization, so this is meant to be called from one thread.
        if (instance != null && (instance.mActivity == null || ((Activity) instance.mActivity).isFinishing()
                || ((Activity) instance.mActivity).isDestroyed())) {
            instance.releaseFloatMenu();
            instance = null;
        }
        if (instance == null) {
            instance = new FloatViewManager(context);
        }
        return instance;
    }


    private FloatViewManager(Context context) {
        checkActivityContext(context);
        mActivity = context;
        isFloatMenuShowing = false;
        // isFullscreen is always false here, so the menu view measures touches with the status bar
        // height subtracted.
        isFullscreen=false;
        mWindowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Shows the floating menu, creating it first if needed.
     */
    @Override
    public void showFloatView() {
        if (mActivity != null) {
            if (mFloatMenuView == null || mFloatMenuViewParams == null) {
				BaseZHwanCore.sendLog("\u663e\u793a\u6d6e\u7a9701");
                createFloatMenuView(mActivity,isFullscreen);
            }
        }
        // After release mActivity is null, so showing does nothing from then on.
        if (mActivity != null) {
			BaseZHwanCore.sendLog("\u663e\u793a\u6d6e\u7a9711");
            showFloatMenu(mActivity);
        }
		BaseZHwanCore.sendLog("\u663e\u793a\u6d6e\u7a97");
    }

    /**
     * Hides the floating menu.
     */
    @Override
    public void hideFloatView() {
        if (mActivity != null) {
            if (isFloatMenuShowing) {
                // The menu view's state is reset before removal, so any open menu state and fade
                // timer do not carry over to the next show.
                mFloatMenuView.onHideFloatMenu();
                if (mFloatMenuView.getParent() != null) {
                    mWindowManager.removeView(mFloatMenuView);
                }
                isFloatMenuShowing = false;
            }
        }
    }

    @Override
    public void releaseFloatView() {
        releaseFloatMenu();
    }

    /**
     * @return true if the floating menu is showing
     */
    @Override
    public boolean isShowing() {
        return isFloatMenuShowing;
    }

    /**
     * Creates the floating menu view and its window parameters.
     */
    private void createFloatMenuView(Context context,boolean isFullscreen) {
        mFloatMenuView = new FloatMenuView(context,isFullscreen);
        mFloatMenuViewParams = new WindowManager.LayoutParams();
        // An application window keeps the menu inside the activity that created it and needs no
        // overlay permission.
        mFloatMenuViewParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        mFloatMenuViewParams.format = PixelFormat.RGBA_8888;
        mFloatMenuViewParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        mFloatMenuViewParams.gravity = Gravity.LEFT | Gravity.TOP;
        mFloatMenuViewParams.width = mFloatMenuView.getViewWidth();
        mFloatMenuViewParams.height = mFloatMenuView.getViewHeight();
        mFloatMenuViewParams.x = 0;
        mFloatMenuViewParams.y = 100;

        mFloatMenuView.setParams(mFloatMenuViewParams);
        mFloatMenuView.setOnFloatClickListener(new FloatMenuView.OnFloatClickListener() {
            @Override
            public void onClick(int flag) {
                Log.e("zss", "Click");
                new RyUserCenterDialog(mActivity).show();
                if (listener != null) {
                    listener.onClick(flag);
                }
            }
        });
    }

    /**
     * Adds the floating menu to the window.
     */
    private synchronized void showFloatMenu(Context context) {
        if (!isFloatMenuShowing) {
            // The cast is valid because the constructor accepted only an Activity.
            if (mFloatMenuView.getParent() == null && !((Activity) context).isFinishing()) {
                // The fade is scheduled before the view is attached; when it fires the icon docks
                // half off the edge.
                mFloatMenuView.startFadeMenuIcon2();
                mWindowManager.addView(mFloatMenuView, mFloatMenuViewParams);
                isFloatMenuShowing = true;
            }
        }
        // The unread marker is refreshed on every call, even when the view is already showing.
        if (mFloatMenuView != null) {
            mFloatMenuView.updateUnreadView();
        }
    }

    /**
     * Removes the floating menu and clears all references.
     */
    private synchronized void releaseFloatMenu() {
        if (mFloatMenuView != null) {
            // Cancelling the fade first stops message 5 from updating a view that has been
            // removed.
            mFloatMenuView.release();
            if (mWindowManager != null) {
                if (mFloatMenuView.getParent() != null) {
                    mWindowManager.removeView(mFloatMenuView);
                }
            }
        }
        isFloatMenuShowing = false;
        // Clearing the window manager and activity makes this manager unusable; getFloatManager
        // then makes a new one.
        mWindowManager = null;
        mFloatMenuView = null;
        mFloatMenuViewParams = null;
        mActivity = null;
    }


    public interface OnFloatClickListener {
        void onClick(int flag);
    }
}
