/*
 * Cash-out dialog that shows a balance passed in by the caller and loads its options from the
 * server for one benefit activity. onCreate fetches the config and builds one radio button per
 * payment type and per amount, giving each button the server id. Submit needs a choice in both
 * groups and sends the two checked ids, which are those server ids. A string info in a successful
 * reply closes the dialog and shows a message; an object info opens a
 * RyFollowOfficialAccountDialog instead.
 */
package com.bravaRa.view.com;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lanvadex.core.RequestCallBack;
import com.lanvadex.core.RequestManager;
import com.lanvadex.means.OutilTool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提现操作弹窗
 */
public class RyBenefitsCashOutDialog extends RyComDialog {
    private Context mContext;
    private View rootView;
    private ImageView ivClose;//关闭按钮

    private TextView tvBalance; // 余额
    private RadioGroup rgCashOutType; // 提现类型
    private RadioGroup rgCashOutMoney; // 提现金额
    private Button btnCashOutSubmit; // 提现提交按钮

    /**
     * Shown as Java prints a double: 12.5 gives "￥ 12.5 元" and 10 gives "￥ 10.0 元".
     */
    private double mBalance; // 余额
    private int mBenefitActivityId; // 活动ID
    /**
     * Supplied by the caller and used for both the config and the submit request.
     */
    private RequestManager mRequestManager; // 网络请求

    public RyBenefitsCashOutDialog(Context context, RequestManager requestManager, double balance, int benefitActivityId) {
        super(context);
        this.mContext = context;
        this.mBalance = balance;
        this.mRequestManager = requestManager;
        this.mBenefitActivityId = benefitActivityId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getContext().setTheme(OutilTool.getIdByName("ry_style_dialog", "style", mContext.getPackageName(), mContext));
        rootView = View.inflate(mContext, OutilTool.getIdByName("ry_benefits_cash_out_dialog", "layout", mContext.getPackageName(), mContext), null);
        this.setContentView(rootView);
        // Outside taps do nothing, so the close icon and the string-info success path are the ways
        // out coded here.
        this.setCanceledOnTouchOutside(false);
        initView();
        initEvent();
        // Runs after initView so the radio groups exist before the reply adds buttons to them.
        getCashOutConfig();
    }

    private void initView() {
        ivClose = rootView.findViewById(OutilTool.getIdByName("iv_close", "id", mContext.getPackageName(), mContext));
        tvBalance = rootView.findViewById(OutilTool.getIdByName("tv_balance", "id", mContext));
        tvBalance.setText("￥ " + mBalance + " 元");
        rgCashOutType = rootView.findViewById(OutilTool.getIdByName("rg_cash_out_type", "id", mContext));
        rgCashOutMoney = rootView.findViewById(OutilTool.getIdByName("rg_cash_out_money", "id", mContext));
        btnCashOutSubmit = rootView.findViewById(OutilTool.getIdByName("btn_cash_out_submit", "id", mContext));
    }

    private void initEvent() {
        ivClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        btnCashOutSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cashOutSubmit();
            }
        });
    }

    private void getCashOutConfig() {
        mRequestManager.getCashOutConfig(mBenefitActivityId, new RequestCallBack() {
            @Override
            public void onRequestSuccess(String content) {
                try {
                    JSONObject js_content = new JSONObject(content);
                    // optBoolean gives false for a missing or non-boolean status, which leaves
                    // both groups empty.
                    boolean t_status = js_content.optBoolean("status");
                    if (t_status) {
                        JSONObject t_data = js_content.optJSONObject("info");

                        JSONArray paytypeList = t_data.optJSONArray("paytype");
                        for (int i = 0; i < paytypeList.length(); i++) {
                            JSONObject item = paytypeList.optJSONObject(i);
                            RadioButton radioButton = new RadioButton(mContext);
                            // The button id is the server id, so getCheckedRadioButtonId later
                            // returns the value to submit with no lookup table.
                            radioButton.setId(item.optInt("id"));
                            radioButton.setText(item.optString("name"));
                            // View padding and layout margins here are raw pixels.
                            radioButton.setPadding(16, 8, 16, 8);
                            radioButton.setBackgroundResource(OutilTool.getIdByName("radio_group_selector", "drawable", mContext)); // 这里是背景
                            radioButton.setButtonDrawable(OutilTool.getIdByName("radio_group_selector", "drawable", mContext)); // 选择按钮
                            RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                            layoutParams.setMargins(4, 4, 4, 4);
                            rgCashOutType.addView(radioButton, layoutParams);
                        }

                        // Same button setup as the payment types, added to the amount group;
                        // RadioGroup keeps one button checked per group.
                        JSONArray dataList = t_data.optJSONArray("data");
                        for (int i = 0; i < dataList.length(); i++) {
                            JSONObject item = dataList.optJSONObject(i);
                            RadioButton radioButton = new RadioButton(mContext);
                            radioButton.setId(item.optInt("id"));
                            radioButton.setText(item.optString("name"));
                            radioButton.setPadding(16, 8, 16, 8);
                            radioButton.setBackgroundResource(OutilTool.getIdByName("radio_group_selector", "drawable", mContext)); // 这里是背景
                            radioButton.setButtonDrawable(OutilTool.getIdByName("radio_group_selector", "drawable", mContext)); // 选择按钮
                            RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                            layoutParams.setMargins(4, 4, 4, 4);
                            rgCashOutMoney.addView(radioButton, layoutParams);
                        }
                    }
                } catch (JSONException e) {
                    // A parse error is only printed; the dialog stays open with whatever buttons
                    // were already added.
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestError(String msg) {

            }

            @Override
            public void onRequestTimeout(String msg) {

            }
        });
    }

    private void cashOutSubmit() {
        // RadioGroup returns -1 when nothing is checked, so both groups need a selection before
        // the request.
        if (rgCashOutType.getCheckedRadioButtonId() != -1 && rgCashOutMoney.getCheckedRadioButtonId() != -1) {
            mRequestManager.submitCashOut(rgCashOutType.getCheckedRadioButtonId(), rgCashOutMoney.getCheckedRadioButtonId(), new RequestCallBack() {
                @Override
                public void onRequestSuccess(String content) {
                    try {
                        JSONObject js_content = new JSONObject(content);
                        boolean t_status = js_content.optBoolean("status");
                        if (t_status) {
                            // The type of "info" picks the outcome: a string is a final message,
                            // anything else is read as an object with "msg" and "num".
                            if (js_content.opt("info") instanceof String) {
                                close();
                                // The message is shown on the current top activity rather than on
                                // mContext.
                                OutilTool.showTost_zs(OutilTool.getTopActivityInstance(), js_content.optString("info"));
                            } else {
                                JSONObject info = js_content.optJSONObject("info");
                                // This dialog stays open under the new one.
                                RyFollowOfficialAccountDialog followOfficialAccountDialog = new RyFollowOfficialAccountDialog(mContext, info.optString("msg"), info.optString("num"));
                                followOfficialAccountDialog.show();
                            }
                        } else {
                            // On a false status the server's info text is shown as the reason.
                            OutilTool.showTost_zs(mContext, js_content.optString("info"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onRequestError(String msg) {

                }

                @Override
                public void onRequestTimeout(String msg) {

                }
            });
        } else {
            // Shown when either group has no selection; nothing is sent.
            OutilTool.showTost_zs(mContext, "请选择提现方式和提现金额");
        }
    }

}
