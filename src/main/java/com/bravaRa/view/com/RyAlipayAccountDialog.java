/*
 * Shows the Alipay account linked to the current user, or a form to link one. When onCreate runs,
 * it inflates the layout, finds the views, wires the close and submit buttons, and asks
 * RequestManager for the current binding. A response with "status" true switches to the read-only
 * info panel. A false status switches to the edit form. Submitting the form sends the account and
 * name through RequestManager, closes the dialog on success, and otherwise shows the server's
 * "info" text as a toast.
 */
package com.bravaRa.view.com;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvadex.core.RequestCallBack;
import com.lanvadex.core.RequestManager;
import com.lanvadex.means.OutilTool;
import com.lanvadex.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RyAlipayAccountDialog extends RyComDialog {

    private View rootView;

    private Context mContext;
    private RequestManager mRequestManager;

    private ImageView ivClose;

    private LinearLayout llAlipayAccountEdit;
    private LinearLayout llAlipayAccountInfo;
    private EditText etAlipayAccount;
    private EditText etAlipayName;
    private Button btnSubmitAlipayAccount;
    private TextView tvAlipayAccount;
    private TextView tvAlipayName;

    public RyAlipayAccountDialog(Context context, RequestManager requestManager) {
        super(context);
        this.mContext = context;
        this.mRequestManager = requestManager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getContext().setTheme(OutilTool.getIdByName("ry_style_dialog", "style", mContext.getPackageName(), mContext));
        rootView = View.inflate(mContext, OutilTool.getIdByName("ry_landport_alipay_account_dialog", "layout", mContext.getPackageName(), mContext), null);
        setContentView(rootView);
        // Outside taps do not close the dialog, so the close icon or a successful bind is the
        // normal way out.
        setCanceledOnTouchOutside(false);

        initView();
        initEvent();

        // Runs after initView, because the callback toggles panels that initView looks up.
        getAlipayAccount();
    }

    private void initView() {
        ivClose = rootView.findViewById(OutilTool.getIdByName("iv_close", "id", mContext.getPackageName(), mContext));

        // These lookups use the getIdByName overload without the package-name argument, unlike the
        // one above.
        llAlipayAccountEdit = rootView.findViewById(OutilTool.getIdByName("ll_alipay_account_edit", "id", mContext));
        llAlipayAccountInfo = rootView.findViewById(OutilTool.getIdByName("ll_alipay_account_info", "id", mContext));
        etAlipayAccount = rootView.findViewById(OutilTool.getIdByName("et_alipay_account", "id", mContext));
        etAlipayName = rootView.findViewById(OutilTool.getIdByName("et_alipay_name", "id", mContext));
        btnSubmitAlipayAccount = rootView.findViewById(OutilTool.getIdByName("btn_submit_alipay_account", "id", mContext));
        tvAlipayAccount = rootView.findViewById(OutilTool.getIdByName("tv_alipay_account", "id", mContext));
        tvAlipayName = rootView.findViewById(OutilTool.getIdByName("tv_alipay_name", "id", mContext));
    }

    private void initEvent() {
        ivClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        btnSubmitAlipayAccount.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                bindAlipayAccount();
            }
        });
    }

    /*
     * 获取绑定的支付宝账号
     */
    private void getAlipayAccount() {
        mRequestManager.getAlipayAccount(new RequestCallBack() {

            @Override
            public void onRequestSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // optBoolean returns false when "status" is missing or not a boolean, so such
                    // responses show the edit form.
                    boolean status = jsonObject.optBoolean("status");

                    if (status) {
                        llAlipayAccountEdit.setVisibility(View.GONE);
                        llAlipayAccountInfo.setVisibility(View.VISIBLE);

                        // On the bound branch the account and nickname come from the nested "info"
                        // object; optString gives an empty string for missing keys.
                        JSONObject info = jsonObject.optJSONObject("info");
                        String alipayAccount = info.optString("alipay_account");
                        String nickname = info.optString("nickname");

                        tvAlipayAccount.setText(alipayAccount);
                        tvAlipayName.setText(nickname);
                    } else {
                        llAlipayAccountEdit.setVisibility(View.VISIBLE);
                        llAlipayAccountInfo.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Timeouts and errors are ignored, so the panels keep the visibility set in the
            // layout.
            @Override
            public void onRequestTimeout(String errorMsg) {

            }

            @Override
            public void onRequestError(String errorMsg) {

            }
        });
    }

    /*
     * 绑定支付宝账号
     */
    private void bindAlipayAccount() {
        String alipayName = etAlipayName.getText().toString();
        String alipayAccount = etAlipayAccount.getText().toString();
        // Either field left empty makes submit return with no request and no message.
        if(TextUtils.isEmpty(alipayAccount))
            return;
        if(TextUtils.isEmpty(alipayName))
            return;

        mRequestManager.bindAlipayAccount(alipayAccount, alipayName, new RequestCallBack() {

            @Override
            public void onRequestSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    boolean status = jsonObject.optBoolean("status");

                    // On success the dialog closes without refreshing the info panel; on failure
                    // the server's "info" string is shown as a toast.
                    if (status) {
                        dismiss();
                    } else {
                        ToastUtils.showToast(mContext, jsonObject.optString("info"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Failed bind requests give the user no feedback, and the dialog stays open with the
            // entered values.
            @Override
            public void onRequestTimeout(String errorMsg) {

            }

            @Override
            public void onRequestError(String errorMsg) {

            }
        });
    }
}
