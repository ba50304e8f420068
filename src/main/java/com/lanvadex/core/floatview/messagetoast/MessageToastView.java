/*
 * Builds the floating toast view from an inflated layout, sets its title and content text, and
 * reports taps to one listener. Its reported size is the WRAP_CONTENT constant set on the layout,
 * and setParams moves the window lower on a portrait screen. Every touch is consumed, so the lift
 * that ends a tap reaches the view. Only that lift calls the listener, at most once per two
 * seconds.
 */
package com.lanvadex.core.floatview.messagetoast;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvadex.means.OutilTool;

public class MessageToastView extends LinearLayout {

    private int viewWidth;

    private int viewHeight;

    // message title
    private TextView tvMessageTitle;

    // message content
    private TextView tvMessageContent;

    private WindowManager windowManager;

    // screen size
    private int screenWidth;

    private int screenHeight;

    private long lastClickTime = System.currentTimeMillis();

    public MessageToastView(Context context) {
        super(context);
        windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        // Inflating into this view attaches the layout as its child, so the returned view is this
        // view itself.
        View view = LayoutInflater.from(context).inflate(
                OutilTool.getIdByName("ry_message_toast", "layout", context),
                this);
        tvMessageTitle = view.findViewById(OutilTool.getIdByName("tv_message_title", "id", context));
        tvMessageContent = view.findViewById(OutilTool.getIdByName("tv_message_content", "id", context));
        view.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Both sizes read back the WRAP_CONTENT constant, not a measured size, because nothing has
        // been laid out yet.
        viewWidth = view.getLayoutParams().width;
        viewHeight = view.getLayoutParams().height;

        screenWidth = windowManager.getDefaultDisplay().getWidth();
        screenHeight = windowManager.getDefaultDisplay().getHeight();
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
     * Adjusts the window parameters to the screen orientation.
     *
     * @param params window parameters
     */
    public void setParams(WindowManager.LayoutParams params) {

        // Screen size is read once in the constructor, so a later rotation is not seen here; on a
        // landscape screen the caller's y is kept.
        if (screenWidth < screenHeight)// portrait
        {
            params.y = 260;
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:

                onClick();
                performClick();

                break;
            default:
                break;
        }

        // Returning true for every action, ACTION_DOWN included, keeps the gesture coming to this
        // view so that ACTION_UP arrives.
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Notifies the listener, at most once every two seconds.
     */
    private void onClick() {
        if (messageToastClickListener != null) {
            long currentTime = System.currentTimeMillis();
            // lastClickTime starts at construction, so early taps are dropped: with the view
            // created at 0 ms, a tap at 1500 ms fails 1500 > 2000, while a tap at 2500 ms passes
            // and sets lastClickTime to 2500.
            if (currentTime - lastClickTime > 2000) {
                messageToastClickListener.onClick();
                lastClickTime = currentTime;
            }
        }
    }

    public void setMessageTitle(String text) {
        tvMessageTitle.setText(text);
    }

    public void setMessageContent(String text) {
        tvMessageContent.setText(text);
    }

    public interface OnMessageToastClickListener {
        void onClick();
    }

    private OnMessageToastClickListener messageToastClickListener;

    public void setOnMessageToastClickListener(OnMessageToastClickListener listener) {
        this.messageToastClickListener = listener;
    }
}
