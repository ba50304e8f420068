/*
 * Draws a floating icon that the user can tap or drag. On release it snaps to the nearer side
 * edge, and three seconds after a release, or after startFadeMenuIcon2, it turns grey and docks
 * half off that edge. A press cancels any pending fade and brings the icon back; a move beyond a
 * small threshold drags the window; a lift either counts as a tap, passed on throttled to the
 * click listener, or snaps and animates the icon to an edge. The window params given to setParams
 * are changed in place before each updateViewLayout, so setParams must run before any touch or
 * fade. The icon, the red-dot views, the red-packet flag and the side flag are static, so the
 * latest constructed view owns them and the static methods act on it.
 */
package com.lanvadex.core.floatview.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanvadex.core.floatview.utils.BarUtils;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.api.LoginInfomayi;

public class FloatMenuView extends LinearLayout {

	/**
	 * Inflating into this view returns this view, so mRootView and this are the same object and
	 * its sizes are this view's sizes.
	 */
	private final View mRootView;

	// floating menu icon
	private static ImageView mFloatIconView;

	/**
	 * Kept even while no icon view exists, so each later restore of the icon picks the red-packet
	 * or plain drawable it selects.
	 */
	private static boolean isRedPacketIcon = false;

    // red dots shown beside the icon
    private static ImageView ivRedDotLeft;

    private static ImageView ivRedDotRight;

    // unread markers shown beside the icon
    private ImageView ivLeft;

    private ImageView ivRight;

    private int viewWidth;

    private int viewHeight;

    private WindowManager.LayoutParams mParams;

    private WindowManager windowManager;

    // screen size
    private int screenWidth;

    private int screenHeight;

    // touch position inside the view
    private float xInView;

    private float yInView;

    // current touch position on screen
    private float xInScreen;

    private float yInScreen;

    // touch-down position on screen
    private float xDownInScreen;

    private float yDownInScreen;

    private static final long FADE_DELAY_TIME_MILLIS = 3000;

    /**
     * Side the icon is on. It decides where the unread marker and red dot show and where the fade
     * docks the icon; being static, it outlives any one view.
     */
    private static boolean isOnLeft = true;

    private boolean isCanClick = true;

    private boolean isMenuOn = false;

    private OnFloatClickListener listener;

    private Context mContext;

    private boolean isFullscreen;

    public void setOnFloatClickListener(OnFloatClickListener listener) {
        this.listener = listener;
    }

    // distance a touch must move before it counts as a drag
    private final float MOVE_DISTANCE = 8.0f;

    /**
     * Message 5 comes from touch handling and 6 from the first show; a touch cancels both.
     */
    private Handler mHandler = new FloatMenuHandler();

    /**
     * Starts at construction time, so a tap within two seconds of creating the view is not passed
     * on.
     */
    private long lastTime = System.currentTimeMillis();
    public FloatMenuView(Context context,boolean isFullscreen) {
        super(context);
        this.isFullscreen = true;
        mContext = context;
        this.isFullscreen=isFullscreen;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mRootView = LayoutInflater.from(context).inflate(
                OutilTool.getIdByName("ry_float_menu", "layout", mContext),
                this);
        mFloatIconView = mRootView.findViewById(OutilTool.getIdByName("iv_float_menu", "id", mContext));
        ivRight = mRootView.findViewById(OutilTool
                .getIdByName("iv_float_menu_new_right", "id", mContext));
        ivLeft = mRootView.findViewById(OutilTool.getIdByName(
                "iv_float_menu_new_left", "id", mContext));
        ivRedDotLeft = mRootView.findViewById(OutilTool.getIdByName(
                "iv_float_menu_red_dot_left", "id", mContext));
        ivRedDotRight = mRootView.findViewById(OutilTool.getIdByName(
                "iv_float_menu_red_dot_right", "id", mContext));
        mFloatIconView.setBackgroundResource(OutilTool.getIdByName("ry_ry_ic_float", "drawable", context));
        mRootView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Both read back the WRAP_CONTENT constant, so the window built from them wraps the icon.
        viewWidth = mRootView.getLayoutParams().width;
        viewHeight = mRootView.getLayoutParams().height;

        screenWidth = windowManager.getDefaultDisplay().getWidth();
        screenHeight = windowManager.getDefaultDisplay().getHeight();

        updateUnreadView();
    }


    /**
     * @return viewWidth
     */
    public int getViewWidth() {
        return viewWidth;
    }

    /**
     * @return viewHeight
     */
    public int getViewHeight() {
        return viewHeight;
    }


    /**
     * Stores the window parameters and adjusts them to the screen orientation.
     *
     * @param params window parameters
     */
    public void setParams(WindowManager.LayoutParams params) {

        mParams = params;

        if (screenWidth < screenHeight)// portrait
        {
            params.y = 260;
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                xInView = event.getX();
                yInView = event.getY();

                xDownInScreen = event.getRawX();
                yDownInScreen = event.getRawY() - BarUtils.getStatusBarHeight(isFullscreen);

                // Down and current positions start equal, so a lift with no move in between
                // measures zero distance and counts as a tap.
                xInScreen = event.getRawX();
                yInScreen = event.getRawY() - BarUtils.getStatusBarHeight(isFullscreen);

                // A press stops any pending fade and, if the view is attached, brings a docked
                // icon fully back on screen before a drag starts.
                cancelFadeMenuIcon();

                break;

            case MotionEvent.ACTION_MOVE:
                if (!isMenuOn) {
                    xInScreen = event.getRawX();
                    yInScreen = event.getRawY() - BarUtils.getStatusBarHeight(isFullscreen);
                    // Straight-line distance from the press point: moving 6 px across and 6 px
                    // down gives about 8.49, which is over the 8.0 threshold, so the window starts
                    // following.
                    if (Math.sqrt((xDownInScreen - xInScreen) * (xDownInScreen - xInScreen) + (yDownInScreen - yInScreen) * (yDownInScreen - yInScreen)) > MOVE_DISTANCE) {
                        updateViewPosition();
                    }
                }
                // The red dot is refreshed on every move event, even while the menu is on and no
                // drag happens.
                updateRedDot(LoginInfomayi.zhognshangUid, mContext);

                break;

            case MotionEvent.ACTION_UP:

                // Uses the last position seen during a move, not this lift's position, so a drag
                // that ends back within 8 px of the press counts as a tap.
                if (Math.sqrt((xDownInScreen - xInScreen) * (xDownInScreen - xInScreen) + (yDownInScreen - yInScreen) * (yDownInScreen - yInScreen)) <= MOVE_DISTANCE) {
                    xInView = event.getX();
                    yInView = event.getY();
                    // The view's left edge on screen decides the side: on a 1080 px screen, a lift
                    // at raw x 1000 and 40 px into the view puts the edge at 960, which is not
                    // under 540, so isOnLeft becomes false.
                    isOnLeft = (xInScreen - xInView) < (screenWidth / 2);
                    onclick();
                    updateUnreadView();
                    startFadeMenuIcon();
                } else {
                    // snap to the nearest screen edge
                    int start = mParams.x;
                    // Snaps by comparing x with half the free width: a 1080 px screen and a 120 px
                    // icon give 480, so x 500 moves to 960 on the right and x 400 moves to 0.
                    if (mParams.x > (screenWidth - mRootView.getWidth()) / 2) {
                        mParams.x = screenWidth - mRootView.getWidth();
                        isOnLeft = false;
                    } else {
                        mParams.x = 0;
                        isOnLeft = true;
                    }

                    // This changes only y in mParams; the animation below passes it to the window
                    // with each x frame.
                    keepAwayFromEdges();
                    // mParams.x already holds the end value, so the animator sets it back to the
                    // start and steps it to the end over 200 ms.
                    updatePositionAnim(start, mParams.x);

                    startFadeMenuIcon();
                    updateUnreadView();
                    updateRedDot(LoginInfomayi.zhognshangUid, mContext);

                }
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * Keeps the view away from the top and bottom edges.
     */
    private void keepAwayFromEdges() {
        // The margin is a tenth of the screen height: with 1920 px that is 192, so y 100 is raised
        // to 192.
        if (mParams.y < screenHeight / 10) {
            mParams.y = screenHeight / 10;
            System.out.println("\u5f3a\u5236\u4e0b\u8c03\u3002\u3002\u3002");
        } else if (mParams.y > screenHeight - screenHeight / 10
                - mRootView.getHeight()) {
            // Near the bottom, y is moved up by the margin rather than set to the limit: an icon
            // 120 px high gives a limit of 1608, and y 1700 becomes 1508.
            mParams.y -= screenHeight / 10;
            System.out.println("\u5f3a\u5236\u4e0a\u8c03\u3002\u3002\u3002");
        }
    }


    /**
     * Notifies the listener, at most once every two seconds.
     */
    private void onclick() {
        if (isCanClick) {
            if (listener != null) {
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastTime > 2000) {
                    listener.onClick(FloatViewManager.ONCLICK_FLOATVIEW);
                    lastTime = currentTime;
                }
                // The red dots are hidden on every accepted tap while a listener is set, even when
                // the throttle stops the listener from being called.
                ivRedDotLeft.setVisibility(GONE);
                ivRedDotRight.setVisibility(GONE);

            }
        }
    }

    /**
     * Moves the view to follow the touch.
     */
    private void updateViewPosition() {
        // Subtracting the touch offset inside the view keeps the touched point under the finger. x
        // is not bounded here, only y.
        mParams.x = (int) (xInScreen - xInView);
        mParams.y = (int) (yInScreen - yInView);
        // In fullscreen, y is kept no higher than the status bar height from BarUtils; in either
        // mode y stays at most the screen height minus the view height.
        if (isFullscreen && mParams.y < BarUtils.getStatusBarHeight()) {
            mParams.y = BarUtils.getStatusBarHeight();
        }
        if (mParams.y >= screenHeight - mRootView.getHeight()) {
            mParams.y = screenHeight - mRootView.getHeight();
        }
        windowManager.updateViewLayout(this, mParams);
    }

    private void updatePositionAnim(int start, int end) {
        ValueAnimator positionAnimator = ValueAnimator.ofInt(start, end);
        positionAnimator.setDuration(200).start();
        positionAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mParams.x = (Integer) animation.getAnimatedValue();
                windowManager.updateViewLayout(mRootView, mParams);
            }
        });
    }

    /**
     * Shows the unread marker on the side away from the screen edge.
     */
    public void updateUnreadView() {
        // The marker goes on the side that faces the middle of the screen: right of the icon when
        // docked left, left of it when docked right.
        if (BaseZHwanCore.unreadCount > 0) {
            ivRight.setVisibility(isOnLeft ? VISIBLE : GONE);
            ivLeft.setVisibility(isOnLeft ? GONE : VISIBLE);
        } else {
            ivRight.setVisibility(GONE);
            ivLeft.setVisibility(GONE);
        }
    }

    public static void updateRedDot(String uid, Context context) {
        // Reads an int for each user from a private preferences file named after the uid; a
        // missing value gives 2, which hides both dots.
        String userSp = "game_time_data_" + uid;
        int certification = context.getSharedPreferences(
                userSp, Context.MODE_PRIVATE
        ).getInt(
                "age_certification", 2
        );
        // show the red dot while the age certification is pending
        if (certification == 0) {
            ivRedDotRight.setVisibility(isOnLeft ? VISIBLE : GONE);
            ivRedDotLeft.setVisibility(isOnLeft ? GONE : VISIBLE);
        } else {
            ivRedDotLeft.setVisibility(GONE);
            ivRedDotRight.setVisibility(GONE);
        }
    }

    /**
     * Schedules fading and docking of the icon.
     */
    private void startFadeMenuIcon() {
    	BaseZHwanCore.sendLog("\u663e\u793astartFadeMenuIcon");
        // Message 5 fires once after three seconds unless a press, a hide or a release removes it
        // first.
        mHandler.sendMessageDelayed(Message.obtain(mHandler, 5), FADE_DELAY_TIME_MILLIS);
    }

    public void startFadeMenuIcon2() {
    	BaseZHwanCore.sendLog("\u663e\u793astartFadeMenuIcon2");
        mHandler.sendMessageDelayed(Message.obtain(mHandler, 6), FADE_DELAY_TIME_MILLIS);
    }

    /**
     * Brings the icon back fully on screen and cancels the pending fade.
     */
    private void cancelFadeMenuIcon() {
    	BaseZHwanCore.sendLog("\u663e\u793acancelFadeMenuIcon");
        if (getParent() != null) {
            // A docked icon sits at -width/2 on the left or near the right edge, so any x at or
            // under 0 returns to 0 and any other x goes to the right edge.
            if (mParams.x <= 0) {
                mParams.x = 0;
            } else {
                mParams.x = screenWidth - mRootView.getWidth();
            }
            // Puts back the normal or red-packet drawable in place of the grey one that the fade
            // set.
            setFloatIconView(mContext, isRedPacketIcon);
            windowManager.updateViewLayout(this, mParams);
        }
        mHandler.removeMessages(5);
        mHandler.removeMessages(6);
    }

    public void release() {
        // Removing the pending fade messages first stops a queued dock from running against the
        // icon view that is nulled below.
        cancelFadeMenuIcon();
        // The static views are dropped with the released view, so they keep no context alive.
        mFloatIconView = null;
        ivRedDotLeft = null;
        ivRedDotRight = null;
    }

    public void onHideFloatMenu() {
        setFloatIconView(mContext, isRedPacketIcon);
        isCanClick = true;
        isMenuOn = false;
        cancelFadeMenuIcon();
    }

    public static void setFloatIconView(Context context, boolean isRedPacketIcon) {
        // The flag is stored even when there is no icon view, so a later restore in
        // cancelFadeMenuIcon applies it.
        FloatMenuView.isRedPacketIcon = isRedPacketIcon;
        if (mFloatIconView != null) {
            if (isRedPacketIcon) {
                mFloatIconView.setBackgroundResource(OutilTool.getIdByName("ry_ry_ic_float_red_packet", "drawable", context));
            } else {
                mFloatIconView.setBackgroundResource(OutilTool.getIdByName("ry_ry_ic_float", "drawable", context));
            }
        }
    }

    private void setFadeFloatIconView() {
        if (isRedPacketIcon) {
            mFloatIconView.setBackgroundResource(OutilTool.getIdByName("ry_ry_ic_float_grey_packet", "drawable", mContext));
        } else {
            mFloatIconView.setBackgroundResource(OutilTool.getIdByName("ry_ry_ic_float_grey", "drawable", mContext));
        }
    }

    /**
     * Made with the default Handler constructor, so it runs on the looper of the thread that
     * created the view.
     */
    private class FloatMenuHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
			BaseZHwanCore.sendLog("handleMessage="+msg);
            switch (msg.what) {
                case 5:
                case 6:
                    // dock the faded icon half off the screen edge
                    if (isOnLeft) {
                        // Half the width goes off screen: an icon 120 px wide docks at x -60 on
                        // the left, or at x 1020 on the right of a 1080 px screen.
                        mParams.x = -mRootView
                                .getWidth() / 2;
                    } else {
                        mParams.x = screenWidth
                                - mRootView.getWidth() / 2;
                    }
					BaseZHwanCore.sendLog("\u81ea\u52a8\u505c\u9760\u3002\u3002\u3002");
                    setFadeFloatIconView();
                    try {
                        // updateViewLayout throws when the view is not attached to the window
                        // manager; the exception is printed and the new position is not applied.
                        windowManager.updateViewLayout(FloatMenuView.this, mParams);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                default:
                    break;
            }
        }
    }

    public interface OnFloatClickListener {
        void onClick(int flag);
    }
}
