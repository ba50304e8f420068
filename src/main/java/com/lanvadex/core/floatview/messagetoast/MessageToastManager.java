package com.lanvadex.core.floatview.messagetoast;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.WindowManager;

import com.lanvadex.means.OutilTool;

/**
 * Manages the floating message toast shown on top of the current activity.
 */
public class MessageToastManager implements FloatToast {

	private static MessageToastManager instance;
	private WindowManager mWindowManager;

	private MessageToastView mMessageToastView;
	private WindowManager.LayoutParams mMessageToastViewParams;
	// whether the toast view is currently attached to the window
	public volatile boolean isMessageToastShowing = false;

	private Handler handler = new Handler();

	private OnMessageToastClickListener messageToastClickListener;

	public void setOnMessageToastClickListener(
			OnMessageToastClickListener listener) {
		this.messageToastClickListener = listener;
	}

	public interface OnMessageToastClickListener {
		void onClick();
	}

	/**
	 * Returns the shared toast manager.
	 *
	 * @return the toast manager
	 */
	public static synchronized MessageToastManager getInstance() {
		if (instance == null) {
			instance = new MessageToastManager();
		}
		return instance;
	}

	public MessageToastManager() {
		// When no activity is on top, mWindowManager stays null until createFloatToastView takes
		// the window manager of the activity then on top.
		if (OutilTool.getTopActivityInstance() != null)
			mWindowManager = (WindowManager) OutilTool.getTopActivityInstance()
					.getSystemService(Context.WINDOW_SERVICE);
	}

	/**
	 * Shows the message toast.
	 * 
	 * @param msgTitle
	 *            message title
	 * @param msgContent
	 *            message content
	 */
	@Override
	public void showFloatToast(String msgTitle, String msgContent) {
		if (OutilTool.getTopActivityInstance() != null) {
			// The view and its params are built once per top activity and reused; later calls only
			// swap the texts and re-attach the same view. A view of an earlier activity is released.
			if (mMessageToastView == null || mMessageToastViewParams == null
					|| mMessageToastView.getContext() != OutilTool.getTopActivityInstance()) {
				releaseFloatToast();
				createFloatToastView();
			}
			showFloatToastView(msgTitle, msgContent);
		}
	}

	@Override
	public void dismissFloatToast() {
		if (OutilTool.getTopActivityInstance() != null) {
			// The flag is checked before touching mMessageToastView, which is null until the first
			// show; a flag still false also keeps this from running before that.
			if (isMessageToastShowing) {
				if (mMessageToastView.getParent() != null) {
					// Removal is immediate so the view is detached at once and getParent() is null
					// again before the next show.
					mWindowManager.removeViewImmediate(mMessageToastView);
				}
				// The flag is cleared even when the view had no parent, so a detach done elsewhere
				// does not block later shows.
				isMessageToastShowing = false;
			}
		}
	}

	/**
	 * Creates the toast view and its window parameters.
	 */
	private void createFloatToastView() {

		mWindowManager = (WindowManager) OutilTool.getTopActivityInstance()
				.getSystemService(Context.WINDOW_SERVICE);
		mMessageToastView = new MessageToastView(
				OutilTool.getTopActivityInstance());
		mMessageToastViewParams = new WindowManager.LayoutParams();
		// An application window is bound to the activity token, so the toast stays inside the game
		// activity and needs no overlay permission.
		mMessageToastViewParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		mMessageToastViewParams.format = PixelFormat.RGBA_8888;
		// With these flags the toast never takes key focus and touches outside it still reach the
		// game underneath.
		mMessageToastViewParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
				| WindowManager.LayoutParams.FLAG_FULLSCREEN;
		mMessageToastViewParams.gravity = Gravity.LEFT | Gravity.TOP;
		// These come from the view's WRAP_CONTENT layout params, so the window wraps its content
		// rather than getting a fixed pixel size.
		mMessageToastViewParams.width = mMessageToastView.getViewWidth();
		mMessageToastViewParams.height = mMessageToastView.getViewHeight();
		mMessageToastViewParams.x = 0;
		// This is the landscape offset; setParams below replaces it with 260 in portrait.
		mMessageToastViewParams.y = 100;
		mMessageToastViewParams.windowAnimations= OutilTool.getIdByName("MessageToastViewAnimation", "style", OutilTool.getTopActivityInstance());
		
		mMessageToastView.setParams(mMessageToastViewParams);
		mMessageToastView.setOnMessageToastClickListener(new MessageToastView.OnMessageToastClickListener() {
            @Override
            public void onClick() {
                if (messageToastClickListener != null) {
                    messageToastClickListener.onClick();
                }
            }
        });
	}

	/**
	 * Adds the toast view to the window.
	 * 
	 * @param msgTitle
	 *            message title
	 * @param msgContent
	 *            message content
	 */
	private void showFloatToastView(String msgTitle, String msgContent) {
		if (OutilTool.getTopActivityInstance() != null) {

			// While a toast is showing a new call is ignored, so its title and content are dropped
			// rather than queued.
			if (!isMessageToastShowing) {
				if (mMessageToastView.getParent() == null
						&& !OutilTool.getTopActivityInstance().isFinishing()) {
					mMessageToastView.setMessageTitle(msgTitle);
					mMessageToastView.setMessageContent(msgContent);
					mWindowManager.addView(mMessageToastView,
							mMessageToastViewParams);
					isMessageToastShowing = true;
				}

			}
		}
	}

	/**
	 * Adds the toast view to the window and dismisses it after a delay.
	 * 
	 * @param msgTitle
	 *            message title
	 * @param msgContent
	 *            message content
	 * @param dismissTickingTime
	 *            delay in milliseconds before the toast is dismissed
	 */
	private void showFloatToastView(String msgTitle, String msgContent,
			int dismissTickingTime) {
		if (OutilTool.getTopActivityInstance() != null) {

			if (!isMessageToastShowing) {
				if (mMessageToastView.getParent() == null
						&& !OutilTool.getTopActivityInstance().isFinishing()) {
					mMessageToastView.setMessageTitle(msgTitle);
					mMessageToastView.setMessageContent(msgContent);
					mWindowManager.addView(mMessageToastView,
							mMessageToastViewParams);
					isMessageToastShowing = true;
					// The timer is started only after the view has really been added, so an
					// ignored show schedules no dismiss.
					setMessageToastDismissTicking(dismissTickingTime);
				}

			}
		}
	}

	/**
	 * Schedules dismissal of the toast.
	 * 
	 * @param dismissTickingTime
	 *            delay in milliseconds before the toast is dismissed
	 */
	private void setMessageToastDismissTicking(int dismissTickingTime) {

		// Each show posts its own runnable and none are cancelled, so an older timer can dismiss a
		// toast shown later.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				dismissFloatToast();
			}
		}, dismissTickingTime);
	}

	/**
	 * Removes the toast view from the window and drops it, so no activity is kept.
	 */
	@Override
	public void releaseFloatToast() {
		// Unlike dismissFloatToast this needs no top activity, so it can run while the activity is
		// being torn down.
		if (mMessageToastView != null && mWindowManager != null) {
			if (mMessageToastView.getParent() != null) {
				mWindowManager.removeViewImmediate(mMessageToastView);
			}
		}
		mMessageToastView = null;
		isMessageToastShowing = false;
	}
}
