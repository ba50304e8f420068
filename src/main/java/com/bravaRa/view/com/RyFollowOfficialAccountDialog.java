/*
 * Shows a fixed message with a button that copies an account name to the clipboard, closes the
 * dialog and then launches another app by its package name if that app is installed. The text and
 * account are passed to the constructor and stored. onCreate inflates the layout by name, disables
 * closing on outside touches, finds the views, and then binds the text and the listeners.
 */
package com.bravaRa.view.com;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvadex.means.OutilTool;

/**
 * 关注公众号
 */
public class RyFollowOfficialAccountDialog extends RyComDialog {

    private Context mContext;

    private View rootView;
    private ImageView ivClose;
    private TextView tvFollowAccountContent;
    private Button btnCopyAccount;

    private String mTextContent;
    private String mOfficialAccount;

    public RyFollowOfficialAccountDialog(Context context, String textContent, String officialAccount) {
        super(context);
        mContext = context;
        mTextContent = textContent;
        mOfficialAccount = officialAccount;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getContext().setTheme(OutilTool.getIdByName("ry_style_dialog", "style", this.mContext.getPackageName(), this.mContext));
        rootView = View.inflate(mContext, OutilTool.getIdByName("ry_follow_official_account_dialog", "layout", mContext.getPackageName(), this.mContext), null);
        setContentView(rootView);
        setCanceledOnTouchOutside(false);
        initView();
        initEvent();
    }

    private void initView() {
        ivClose =  rootView.findViewById(OutilTool.getIdByName("iv_close", "id", mContext.getPackageName(), mContext));
        // These two lookups use the shorter getIdByName overload, which takes no package-name
        // argument.
        tvFollowAccountContent = rootView.findViewById(OutilTool.getIdByName("tv_follow_account_content", "id", mContext));
        btnCopyAccount = rootView.findViewById(OutilTool.getIdByName("btn_copy_account", "id", mContext));
    }

    private void initEvent() {
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The text is bound once here in onCreate, so the constructor value is fixed for the life
        // of the dialog.
        tvFollowAccountContent.setText(mTextContent);

        btnCopyAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                copyTextToClipboard(mOfficialAccount);
                close();
                // 打开微信
                PackageManager packageManager = mContext.getPackageManager();
                // getLaunchIntentForPackage returns null when the package is not installed or has
                // no launcher entry, and then nothing is launched after the copy.
                Intent it = packageManager.getLaunchIntentForPackage("com.tencent.mm");
                if (it != null) {
                    mContext.startActivity(it);
                }
            }
        });
    }

    private void copyTextToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        // Null or empty text is replaced by an empty string before the clip is built; the clip
        // label is "text".
        ClipData clip = ClipData.newPlainText("text", TextUtils.isEmpty(text) ? "" : text);
        clipboard.setPrimaryClip(clip);
        OutilTool.showTost_zs(mContext, "复制成功");
    }
}
