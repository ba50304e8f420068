/*
 * Lets the current user bind a phone number to their account with an SMS code. Each show() clears
 * the inputs, reloads the account from OutilTool.getUserInfo and picks one of two layouts by
 * openType. The get-code button checks the phone, starts a 60-second countdown and requests a
 * code. Submit checks phone and code and then sends the bind request. Every request callback
 * reports through showToast, which reuses one RyShowActionDialog. A successful bind stops the
 * countdown and dismisses. Dismissing with openType 1 and the not-remind box ticked also sends an
 * ignoreUserLoginDays request.
 */
package com.bravaRa.view.com;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvadex.core.RequestCallBack;
import com.lanvadex.core.RequestManager;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.api.UserInfo;
import com.lanvadex.msdk.api.sdk.ZsPlatform;
import com.lanvadex.utils.KeyboardUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定手机号弹窗
 */
public class RyBandingPhoneDialog extends RyComDialog {
    /**
     * Held for resource lookups by name and passed to every RequestManager and popup this dialog
     * creates.
     */
    private Context mContext;
    private View rootView;
    /**
     * Created lazily by submit, getCheckCode or showToast, then reused as the only message popup
     * of this dialog.
     */
    RyShowActionDialog ryShowActionDialog;

    private RelativeLayout rlRemind;
    private ImageView ivChecked;
    private TextView tvSubmit, tvGetCode, tvAccount, tvMark;
    /**
     * Falls back to an empty string when the user info has no account; it is sent with both the
     * code and the bind request.
     */
    private String account;
    private EditText etPhone, etCode;
    private String phone;
    /**
     * Rebuilt on every successful get-code click; isCountTime is true only between the first tick
     * and onFinish, so the cancel paths act only on a running timer.
     */
    private CountDownTimer countDownTimer;
    private boolean isCountTime = false;
    private ImageView ivBack;
    /**
     * Value 1 selects the low-security layout with the not-remind row; any other value shows the
     * target account. It is read in show() and dismiss(), so set it before show().
     */
    private int openType = 0;
    /**
     * Toggled by ivChecked, reset to false on each show(), and read in dismiss() to decide on the
     * ignore request.
     */
    private boolean isNotRemaind = false;

    public RyBandingPhoneDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme, layout and view ids are all resolved by name through OutilTool with the host
        // package name instead of through generated R constants.
        this.getContext().setTheme(OutilTool.getIdByName("ry_style_dialog", "style", mContext.getPackageName(), mContext));
        rootView = View.inflate(mContext, OutilTool.getIdByName("ry_landport_banding_phone_dialog", "layout", mContext.getPackageName(), mContext), null);
        this.setContentView(rootView);
        initView();
        initEvent();
        // Also set here, but show() reads the account again each time, so a later account change
        // still reaches the requests.
        UserInfo currentUserInfo = OutilTool.getUserInfo(mContext);
        if (!TextUtils.isEmpty(currentUserInfo.getAccount())) {
            account = currentUserInfo.getAccount();
        } else {
            account = "";
        }
    }

    private void initView() {
        rlRemind = rootView.findViewById(OutilTool.getIdByName("rl_remind", "id", mContext.getPackageName(), mContext));
        ivChecked = rootView.findViewById(OutilTool.getIdByName("iv_checked", "id", mContext.getPackageName(), mContext));
        tvSubmit = rootView.findViewById(OutilTool.getIdByName("tv_submit", "id", mContext.getPackageName(), mContext));
        tvGetCode = rootView.findViewById(OutilTool.getIdByName("tv_checked_code", "id", mContext.getPackageName(), mContext));
        tvAccount = rootView.findViewById(OutilTool.getIdByName("tv_account", "id", mContext.getPackageName(), mContext));
        tvMark = rootView.findViewById(OutilTool.getIdByName("tv_mark", "id", mContext.getPackageName(), mContext));
        // Looked up through the dialog rather than rootView; both find the same view once
        // setContentView has installed rootView.
        etPhone = findViewById(OutilTool.getIdByName("et_phone", "id", mContext.getPackageName(), mContext));
        etCode = findViewById(OutilTool.getIdByName("et_checked_code", "id", mContext.getPackageName(), mContext));
        ivBack = rootView.findViewById(OutilTool.getIdByName("iv_back", "id", mContext.getPackageName(), mContext));
        KeyboardUtils.setKeyboardOpen(etPhone);
        KeyboardUtils.setKeyboardOpen(etCode);
    }

    private void initEvent() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling first keeps ticks from rewriting tvGetCode after the dialog is
                // closed.
                if (countDownTimer != null && isCountTime) {
                    // 取消倒计时
                    countDownTimer.cancel();
                    isCountTime = false;
                }
                RyBandingPhoneDialog.this.dismiss();
            }
        });
        tvGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getCheckCode();
            }
        });
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });
        ivChecked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag and swaps the checkbox image to match it.
                isNotRemaind = !isNotRemaind;
                ivChecked.setImageResource(OutilTool.getIdByName(isNotRemaind ? "ry_ic_not_remind_select" : "ry_ic_not_remind_unselect", "drawable", mContext));
            }
        });
    }

    /**
     * Checks run in order: empty phone, empty code, then length not 11; the first that fails shows
     * its message and returns. A 10-digit number with a code filled in passes the first two and
     * stops at the third. Only input that passes all three reaches bandPhone.
     */
    private void submit() {
        if (ryShowActionDialog == null) {
            ryShowActionDialog = new RyShowActionDialog(mContext);
        }
        phone = etPhone.getText().toString().trim();
        String smsCode = etCode.getText().toString().trim();
        if (TextUtils.isEmpty(phone) && ryShowActionDialog != null && !ryShowActionDialog.isShowing()) {
            ryShowActionDialog.show();
            ryShowActionDialog.setActionText("请输入手机号");
            // A non-cancelable popup cannot be closed with the back key.
            ryShowActionDialog.setCancelable(false);
            return;
        }
        if (TextUtils.isEmpty(smsCode) && ryShowActionDialog != null && !ryShowActionDialog.isShowing()) {
            ryShowActionDialog.show();
            ryShowActionDialog.setActionText("请输入验证码");
            ryShowActionDialog.setCancelable(false);
            return;
        }
        if (phone.length() != 11 && ryShowActionDialog != null && !ryShowActionDialog.isShowing()) {
            ryShowActionDialog.show();
            ryShowActionDialog.setActionText("输入手机号码有误");
            ryShowActionDialog.setCancelable(false);
            return;
        }
        bandPhone(phone, smsCode);

    }

    /**
     * Checks the phone like submit but does not need a code. The countdown starts before the
     * request, so the button is locked for 60 seconds whether or not the send works.
     */
    private void getCheckCode() {
        phone = etPhone.getText().toString().trim();
        if (ryShowActionDialog == null) {
            ryShowActionDialog = new RyShowActionDialog(mContext);
        }
        if (TextUtils.isEmpty(phone) && ryShowActionDialog != null && !ryShowActionDialog.isShowing()) {
            ryShowActionDialog.show();
            ryShowActionDialog.setActionText("请输入手机号");
            ryShowActionDialog.setCancelable(false);
            return;
        }
        if (phone.length() != 11 && ryShowActionDialog != null && !ryShowActionDialog.isShowing()) {
            ryShowActionDialog.show();
            ryShowActionDialog.setActionText("输入手机号码有误");
            ryShowActionDialog.setCancelable(false);
            return;
        }
        // Ticks about once a second; the label uses integer seconds, so 59400 ms left shows
        // "(59)". onTick disables the button and marks the timer running; onFinish re-enables it.
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tvGetCode.setClickable(false);
                tvGetCode.setEnabled(false);
                isCountTime = true;
                tvGetCode.setText("重新获取(" + millisUntilFinished / 1000 + ")");
            }

            @Override
            public void onFinish() {
                tvGetCode.setEnabled(true);
                tvGetCode.setClickable(true);
                tvGetCode.setText("重新获取");
                isCountTime = false;
            }
        }.start();
        getCode(phone);
    }

    /**
     * Sends account, phone, the device ANDROID_ID and the purpose "update_phone" to Smcode.
     */
    public void getCode(final String phone) {
        RequestManager requestManager = new RequestManager(mContext);
        requestManager.Smcode(account, phone, Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID)
                , "update_phone", new RequestCallBack() {
                    @Override
                    public void onRequestTimeout(String errorMsg) {
                        showToast("请求超时");
                    }

                    @Override
                    public void onRequestSuccess(String content) {
                        try {
                            // getBoolean and getString throw when "status" or "info" is missing,
                            // so such a reply ends in the generic error message. An empty info
                            // falls back to a fixed text.
                            JSONObject jsonObject = new JSONObject(content);
                            boolean status = jsonObject.getBoolean("status");
                            String info = jsonObject.getString("info");
                            if (status) {
                                showToast(TextUtils.isEmpty(info) ? "验证码成功发送" : info);
                            } else {
                                showToast(TextUtils.isEmpty(info) ? "验证码发送失败" : info);
                            }
                        } catch (JSONException e) {
                            showToast("请求出错");
                        }
                    }

                    @Override
                    public void onRequestError(String errorMsg) {
                        showToast("请求出错" + errorMsg);
                    }
                }, true);
    }

    /**
     * Sends the SMS code, account, phone and ANDROID_ID to Smbangding; its reply is read like the
     * code request.
     */
    public void bandPhone(final String phone, String smscode) {
        RequestManager requestManager = new RequestManager(mContext);
        requestManager.Smbangding(smscode, account, phone, Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID), new RequestCallBack() {
            @Override
            public void onRequestTimeout(String errorMsg) {
                showToast("请求超时");
            }

            @Override
            public void onRequestSuccess(String content) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    boolean status = jsonObject.getBoolean("status");
                    String info = jsonObject.getString("info");
                    if (status) {
                        showToast(TextUtils.isEmpty(info) ? "绑定成功" : info);
                        // The timer is stopped before dismiss, and dismiss then runs the
                        // not-remind check of the override below.
                        if (countDownTimer != null && isCountTime) {
                            // 取消倒计时
                            countDownTimer.cancel();
                            isCountTime = false;
                        }
                        dismiss();
                    } else {
                        showToast(TextUtils.isEmpty(info) ? "绑定失败" : info);
                    }
                } catch (JSONException e) {
                    showToast("请求出错");
                }
            }

            @Override
            public void onRequestError(String errorMsg) {
                showToast("请求出错" + errorMsg);
            }
        }, true);
    }

    /**
     * Takes effect at the next show(), which reads it to lay out the dialog.
     */
    public void setOpenType(int openType) {
        this.openType = openType;
    }

    @Override
    public void show() {
        // Must come first: on the first show the dialog framework runs onCreate here, which
        // creates every view used below.
        super.show();
        // Puts the button back to its start state, since a countdown from an earlier opening may
        // have left it disabled.
        tvGetCode.setEnabled(true);
        tvGetCode.setClickable(true);
        tvGetCode.setText("获取验证码");
        etPhone.setText("");
        etCode.setText("");
        phone = "";
        UserInfo currentUserInfo = OutilTool.getUserInfo(mContext);
        if (!TextUtils.isEmpty(currentUserInfo.getAccount())) {
            account = currentUserInfo.getAccount();
        } else {
            account = "";
        }
        // Low-security mode writes the account into the warning line and shows the not-remind row;
        // otherwise the account line shows instead.
        if (openType == 1) {
            tvMark.setVisibility(View.VISIBLE);
            tvMark.setText(String.format("账号%s安全级别低，请绑定手机", account));
            tvAccount.setVisibility(View.GONE);
            rlRemind.setVisibility(View.VISIBLE);
        } else {
            tvAccount.setText(String.format("您将要绑定的账号是：%s", account));
            tvMark.setVisibility(View.GONE);
            tvAccount.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the row's space in the layout, unlike GONE.
            rlRemind.setVisibility(View.INVISIBLE);
        }
        isNotRemaind = false;
        ivChecked.setImageResource(OutilTool.getIdByName((isNotRemaind ? "ry_ic_not_remind_select" : "ry_ic_not_remind_unselect"), "drawable", mContext));
    }

    /**
     * Not an Android Toast: the message goes to the shared non-cancelable popup. While that popup
     * is already showing, the new text is not shown.
     */
    public void showToast(String show) {
        if (ryShowActionDialog == null) {
            ryShowActionDialog = new RyShowActionDialog(mContext);
        }
        if (ryShowActionDialog != null && !ryShowActionDialog.isShowing()) {
            ryShowActionDialog.show();
            ryShowActionDialog.setActionText(show);
            ryShowActionDialog.setCancelable(false);
        }
    }

    @Override
    public void dismiss() {
        // Runs on every dismissal, including back and bind success; the ignore request goes out
        // only for openType 1 with the box ticked.
        super.dismiss();
        if (isNotRemaind && openType == 1) {
            RequestManager requestManager = new RequestManager(mContext);
            requestManager.ignoreUserLoginDays(ZsPlatform.init);
        }
    }
}
