/*
 * Shows a dialog with a title and body text supplied at construction and a close icon that
 * dismisses it; the text is set in initEvent once onCreate has inflated the layout and found the
 * views.
 */
package com.bravaRa.view.com;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvadex.means.OutilTool;

/**
 * 用于显示详细的介绍或者协议内容
 */
public class RyIntroductionContentDialog extends RyComDialog {

    private View rootView;

    private ImageView ivClose;

    private TextView tvTitle;
    private TextView tvIntroductionContent;
    private Context mContext;
    private String mContent;
    private String mTitle;

    public RyIntroductionContentDialog(Context context, String title, String content) {
        super(context);
        mContext = context;
        mContent = content;
        mTitle = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getContext().setTheme(OutilTool.getIdByName("ry_style_dialog", "style", mContext.getPackageName(), mContext));
        rootView = View.inflate(mContext, OutilTool.getIdByName("ry_introduction_content_dialog", "layout", mContext.getPackageName(), mContext), null);
        setContentView(rootView);
        // Only touches outside the dialog are blocked here; whether the back key closes it is left
        // to the dialog's cancelable setting.
        setCanceledOnTouchOutside(false);

        initView();
        initEvent();
    }

    private void initView() {
        ivClose = rootView.findViewById(OutilTool.getIdByName("iv_close", "id", mContext.getPackageName(), mContext));
        tvTitle = rootView.findViewById(OutilTool.getIdByName("tv_title", "id", mContext.getPackageName(), mContext));
        // Uses the getIdByName overload without the package-name argument, unlike the two lookups
        // above.
        tvIntroductionContent = rootView.findViewById(OutilTool.getIdByName("tv_introduction_content", "id", mContext));
    }

    private void initEvent() {
        this.ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // The title and content are shown exactly as passed to the constructor, with no
        // formatting.
        this.tvTitle.setText(mTitle);
        this.tvIntroductionContent.setText(mContent);
    }
}
