/*
 * Shows a confirm dialog with a message and positive and negative buttons whose text and click
 * handlers the caller can replace. The setters only store values, and initView applies them from
 * onCreate. They must therefore be called before the dialog is first shown. Both buttons dismiss
 * the dialog by default, and back or outside taps do not close it.
 */
package com.bravaRa.view.com;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lanvadex.means.ResourceUtil;

public class RyAlertDialog extends RyComDialog {

    private String mMessage;// 消息主体

    private String mPositiveText;// 确定的文字

    private String mNegativeText;// 取消的文字

    /**
     * Default handler; a listener passed to setPositiveButton replaces it, so the dialog then
     * closes only if that listener calls dismiss itself.
     */
    private View.OnClickListener mPositiveClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    private View.OnClickListener mNegativeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    public RyAlertDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme and layout are looked up by resource name at runtime rather than through R
        // constants.
        getContext().setTheme(ResourceUtil.getStyleId(getContext(), "ry_style_dialog"));
        View view = View.inflate(getContext(), ResourceUtil.getLayoutId(getContext(), "ry_alert_dialog"), null);
        setContentView(view);

        // Not cancelable, so the back key does not close the dialog; only the two buttons do.
        setCancelable(false);

        initView();
    }

    private void initView() {

        TextView tvMess = findViewById(ResourceUtil.getViewId(getContext(), "tv_message"));
        TextView tvPositive = findViewById(ResourceUtil.getViewId(getContext(), "tv_positive"));
        TextView tvNegative = findViewById(ResourceUtil.getViewId(getContext(), "tv_negative"));

        // Empty or null values keep the text defined in the layout.
        if (!TextUtils.isEmpty(mMessage)) {
            tvMess.setText(mMessage);
        }

        if (!TextUtils.isEmpty(mPositiveText)) {
            tvPositive.setText(mPositiveText);
        }

        if (!TextUtils.isEmpty(mNegativeText)) {
            tvNegative.setText(mNegativeText);
        }

        tvPositive.setOnClickListener(mPositiveClickListener);

        tvNegative.setOnClickListener(mNegativeClickListener);
    }

    // 设置信息
    public void setMessage(String message) {
        mMessage = message;
    }

    // 设置确定键
    public void setPositiveButton(String text, View.OnClickListener onClickListener) {
        // An empty text or a null listener leaves the previous value in place, so a call can
        // change only one of the two.
        if (!TextUtils.isEmpty(text)) {
            mPositiveText = text;
        }

        if (onClickListener != null) {
            mPositiveClickListener = onClickListener;
        }
    }

    // 设置取消键
    public void setNegativeButton(String text, View.OnClickListener onClickListener) {

        // An empty text or a null listener is ignored here too, keeping the default text or the
        // dismissing handler.
        if (!TextUtils.isEmpty(text)) {
            mNegativeText = text;
        }

        if (onClickListener != null) {
            mNegativeClickListener = onClickListener;
        }
    }

}
