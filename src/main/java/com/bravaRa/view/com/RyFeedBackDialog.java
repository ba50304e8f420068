/*
 * Shows a feedback form with a text field, a contact field, two image views and a submit button.
 * onCreate inflates the layout by resource name, finds the views and attaches listeners; show()
 * then empties both fields so each opening starts blank. Submitting checks the fields in order and
 * reports the first empty one through a lazily created, non-cancelable message dialog that it
 * shares with showTost.
 */
package com.bravaRa.view.com;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvadex.means.OutilTool;

/**
 * 客服中心意见反馈
 */
public class RyFeedBackDialog extends RyComDialog {

    private Context mContext;
    private View rootView;
    private ImageView ivImg1;
    private ImageView ivImg2;
    private TextView tvSubmit;
    private EditText etFeedback;
    private EditText etContact;
    private ImageView ivBack;


    public RyFeedBackDialog(Context context) {
        super(context);
        mContext = context;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getContext().setTheme(OutilTool.getIdByName("ry_style_dialog", "style", this.mContext.getPackageName(), this.mContext));
        rootView = View.inflate(mContext, OutilTool.getIdByName("ry_landport_client_service_center_feedback_dialog", "layout", mContext.getPackageName(), this.mContext), null);
        setContentView(rootView);
        initView();
        initEvent();
    }

    private void initView() {
        ivImg1 = rootView.findViewById(OutilTool.getIdByName("iv_img_1", "id", mContext.getPackageName(), mContext));
        ivImg2 = rootView.findViewById(OutilTool.getIdByName("iv_img_2", "id", mContext.getPackageName(), mContext));
        tvSubmit = rootView.findViewById(OutilTool.getIdByName("tv_submit", "id", mContext.getPackageName(), mContext));
        // These two are found through the dialog's own findViewById rather than rootView; both
        // resolve because setContentView has already installed rootView.
        etFeedback = findViewById(OutilTool.getIdByName("et_feedback", "id", mContext.getPackageName(), mContext));
        etContact = findViewById(OutilTool.getIdByName("et_contact", "id", mContext.getPackageName(), mContext));
        ivBack = rootView.findViewById(OutilTool.getIdByName("iv_back", "id", mContext.getPackageName(), mContext));
    }

    private void initEvent() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        ivImg1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        ivImg2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        if (tgShowActionDialog == null) {
            tgShowActionDialog = new RyShowActionDialog(mContext);
        }
        String feedbackStr = etFeedback.getText().toString().trim();
        String contactStr = etContact.getText().toString().trim();
        // The return only happens when the prompt is actually shown; if a message is already on
        // screen, the check falls through to the contact check, which is then also skipped.
        if (TextUtils.isEmpty(feedbackStr) && tgShowActionDialog != null && !tgShowActionDialog.isShowing()) {
            tgShowActionDialog.show();
            tgShowActionDialog.setActionText("请输入内容");
            tgShowActionDialog.setCancelable(false);
            return;
        }
        // Reached with feedback text present, or when the earlier prompt was suppressed because a
        // message was already visible.
        if (TextUtils.isEmpty(contactStr) && tgShowActionDialog != null && !tgShowActionDialog.isShowing()) {
            tgShowActionDialog.show();
            tgShowActionDialog.setActionText("请输入联系方式");
            tgShowActionDialog.setCancelable(false);
        }
    }


    @Override
    public void show() {
        // super.show() comes first so that onCreate has created the fields before they are
        // cleared.
        super.show();
        etContact.setText("");
        etFeedback.setText("");

    }

    /**
     * Package-private and shared by submit and showTost, so both reuse one message dialog
     * instance.
     */
    RyShowActionDialog tgShowActionDialog;

    /**
     * Entry point for other code to show a message; it is ignored while the message dialog is
     * already visible.
     */
    public void showTost(String show) {
        if (tgShowActionDialog == null) {
            tgShowActionDialog = new RyShowActionDialog(mContext);
        }
        if (tgShowActionDialog != null && !tgShowActionDialog.isShowing()) {
            tgShowActionDialog.show();
            tgShowActionDialog.setActionText(show);
            tgShowActionDialog.setCancelable(false);
        }
    }
}
