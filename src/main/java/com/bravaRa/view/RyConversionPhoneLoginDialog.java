/*
 * Presents a phone-number and SMS-code login dialog. It prefills the number from the saved phone
 * list and offers other saved numbers in a drop-down that is rebuilt in show(). Requesting a code
 * starts a 60-second resend countdown, and login input and the agreement checkbox are validated
 * before the request goes to the presenter. The presenter answers through the RyLoginView
 * callbacks. Success saves the phone and token, strips the password and forwards the bundle to the
 * real-name listener. Failure shows a modal message and clears the shared token and age.
 */
package com.bravaRa.view;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanvadex.core.RequestManager;
import com.lanvadex.db.ConversionEventBean;
import com.lanvadex.means.OutilString;
import com.lanvadex.means.OutilTool;
import com.lanvadex.means.ResourceUtil;
import com.lanvadex.means.SPUtils;
import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.api.ConversionMonitor;
import com.lanvadex.msdk.api.InitBeanmayi;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.UserInfoBean;
import com.lanvadex.msdk.api.listener.RealNameSingleListener;
import com.lanvadex.msdk.api.listener.TgPlatFormListener;
import com.lanvadex.msdk.api.sdk.ZsPlatform;
import com.bravaRa.view.com.RyHalfScreenWebDialog;
import com.bravaRa.view.com.RyPhoneWindow;
import com.bravaRa.view.com.RyShowActionDialog;
import com.bravaRa.view.imview.RyLoginView;
import com.bravaRa.view.presenter.RyLoginPresenter;

import java.util.List;
import java.util.Properties;

public class RyConversionPhoneLoginDialog extends RyBaseDialog<RyLoginView, RyLoginPresenter> implements RyLoginView {

    private Context context;
    private TgPlatFormListener loginListener;

    private RyPhoneWindow phonePopWindow;

    /**
     * Saved phone entries read from SPUtils in both initViewListener and show(); entry 0 prefills
     * the number field and a non-empty list is what lets the drop-down open.
     */
    List<UserInfoBean> phoneList;

    private InitBeanmayi init;

    private RequestManager rManager;

    private EditText etPhone;
    private EditText etSmsCode;
    private Button btnGetSmsCode;
    private Button btnPhoneLogin;
    private ImageView ivSelectPhone;
    private ImageView ivCustomerService;
    private ImageView ivContractCheckBox;
    private TextView tvContract;

    private LinearLayout llPhoneEdit;

    private TextView tvAccountLogin;
    private TextView tvAccountRegister;

    private RealNameSingleListener realNameSingleListener;
    private ZsPlatform zsPlatform;
    private boolean allowPhoneAuthLogin;
    /**
     * Set true on every countdown tick and back to false when the 60-second countdown finishes.
     */
    private boolean isTimerCounting = false;
    /**
     * Starts from the global BaseZHwanCore.isContractChecked value, but toggling only changes this
     * dialog's copy; login() refuses to proceed while it is false.
     */
    boolean isContractChecked = BaseZHwanCore.isContractChecked;
    private boolean isPwdAutoFillIn = false;

    /**
     * One lazily created message dialog shared by the validation and failure paths; while it is
     * showing, any further message is not displayed.
     */
    private RyShowActionDialog actionDialog;

    public RyConversionPhoneLoginDialog(Context context, TgPlatFormListener loginListener, InitBeanmayi init, RequestManager rManager, int loginType, ZsPlatform zsPlatform, boolean allowPhoneAuthLogin, RealNameSingleListener realNameSingleListener) {
        super(context);
        this.context = context;
        this.loginListener = loginListener;
        this.init = init;
        this.rManager = rManager;
        this.realNameSingleListener = realNameSingleListener;
        this.zsPlatform = zsPlatform;
        this.allowPhoneAuthLogin = allowPhoneAuthLogin;
        // loginType is a static field of RyBaseDialog, so the value from the most recently
        // constructed dialog is seen by all of them; the success callbacks read it to choose code
        // 1 or 2.
        RyBaseDialog.loginType = loginType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied to the context before inflating so the layout picks up the dialog
        // style; style and layout are resolved by name in the host package.
        getContext().setTheme(OutilTool.getIdByName("ry_style_dialog", "style", context.getPackageName(), context));
        setContentView(View.inflate(context, OutilTool.getIdByName("ry_conversion_phone_login_dialog", "layout", context.getPackageName(), context), null));
        // initView must run first because initViewListener dereferences every view it looks up.
        initView();
        initViewListener();
    }

    @Override
    protected RyLoginPresenter createPresenter() {
        presenter = new RyLoginPresenter(this);
        return presenter;
    }

    @Override
    public void registOnsuccess(TgPlatFormListener listener, Bundle bundle) {
        Log.e("zss", "注册成功");
        // Saving phone and token here is what lets the next opening of this dialog prefill this
        // number and list it in the drop-down.
        SPUtils.putPhoneToList(context, bundle.getString("phone"), bundle.getString("token"));
        // The password is dropped so it is not handed on to the real-name listener.
        bundle.remove("password");

        // loginType 1 maps to callback code 1; any other value, such as 0 or 2, maps to code 2.
        if (loginType == 1) {
            realNameSingleListener.onCallback_sucees(1, bundle);
        } else {
            realNameSingleListener.onCallback_sucees(2, bundle);
        }

        dismiss();
    }

    @Override
    public void loginOnsuccess(TgPlatFormListener listener, Bundle bundle) {
        Log.e("zss", "登录成功");
        // Same saving, password removal and code selection as registOnsuccess, with an extra
        // sendLog call first.
        BaseZHwanCore.sendLog("登录成功");
        SPUtils.putPhoneToList(context, bundle.getString("phone"), bundle.getString("token"));
        bundle.remove("password");

        if (loginType == 1) {
            realNameSingleListener.onCallback_sucees(1, bundle);
        } else {
            realNameSingleListener.onCallback_sucees(2, bundle);
        }
        dismiss();

    }

    @Override
    public void findTempAccountSuccess(Bundle bundle) {

    }

    @Override
    public void setAutoAccount(TgPlatFormListener Listener, Bundle bundle_temp, String name, String pass) {

    }

    /**
     * login_fail and register_fail are handled the same way: show the error once and clear the
     * cached token and age. Any other type is ignored. If a message is already showing, the new
     * error text is dropped, but the token and age are still cleared.
     */
    @Override
    public void setOnfailture(int type, String error) {
        if (RyLoginPresenter.login_fail == type) {
            if (actionDialog == null) {
                actionDialog = new RyShowActionDialog(context);
            }
            if (!actionDialog.isShowing()) {
                actionDialog.show();
                actionDialog.setActionText(error);
                actionDialog.setCancelable(false);
            }
            LoginInfomayi.zhognshangToken = "";
            LoginInfomayi.age = -1;
        } else if (RyLoginPresenter.register_fail == type) {
            if (actionDialog == null) {
                actionDialog = new RyShowActionDialog(context);
            }
            if (!actionDialog.isShowing()) {
                actionDialog.show();
                actionDialog.setActionText(error);
                actionDialog.setCancelable(false);
            }
            LoginInfomayi.zhognshangToken = "";
            LoginInfomayi.age = -1;
        }
    }

    /**
     * Every view is found by resource name through ResourceUtil, so these names must match the ids
     * in the inflated layout.
     */
    private void initView() {
        etPhone = findViewById(ResourceUtil.getViewId(context, "et_phone"));
        etSmsCode = findViewById(ResourceUtil.getViewId(context, "et_sms_code"));
        btnGetSmsCode = findViewById(ResourceUtil.getViewId(context, "btn_get_sms_code"));
        btnPhoneLogin = findViewById(ResourceUtil.getViewId(context, "btn_phone_login"));

        ivSelectPhone = findViewById(ResourceUtil.getViewId(context, "iv_select_phone"));
        ivCustomerService = findViewById(ResourceUtil.getViewId(context, "iv_customer_service"));
        ivContractCheckBox = findViewById(ResourceUtil.getViewId(context, "iv_contract_check_box"));

        tvContract = findViewById(ResourceUtil.getViewId(context, "tv_contract"));

        tvAccountLogin = findViewById(ResourceUtil.getViewId(context, "tv_account_login"));
        tvAccountRegister = findViewById(ResourceUtil.getViewId(context, "tv_account_register"));

        llPhoneEdit = findViewById(ResourceUtil.getViewId(context, "ll_phone_edit"));
    }

    private void initViewListener() {
        // Records the phone-tab conversion event once each time the views are wired, which happens
        // in onCreate.
        ConversionMonitor.INSTANCE.recordEvent(getContext(), "", ConversionEventBean.TAB_PHONE);
        phoneList = SPUtils.getPhoneFromList(context);
        // Only the first saved entry is used for prefill; a null or empty list leaves the field
        // blank.
        if (phoneList != null && phoneList.size() > 0) {
            UserInfoBean bean = phoneList.get(0);
            etPhone.setText(bean.getPhone());
            Log.e("zss", bean.toString());
        } else {
            etPhone.setText("");
        }


        setContractCheckBox(isContractChecked);

        ivContractCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetContractCheckBox();
            }
        });

        ivSelectPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The drop-down opens only with at least one saved number. The keyboard is hidden
                // first, the popup is sized to the phone row and shifted 30 px up to overlap it.
                // phonePopWindow comes from show(), which runs before the user can tap.
                if (phoneList != null && phoneList.size() > 0) {
                    ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(etPhone.getWindowToken(), 0);
                    phonePopWindow.clickOutSideClose(true);
                    phonePopWindow.setWidth(llPhoneEdit.getWidth());
                    phonePopWindow.showAsDropDown(llPhoneEdit, 0, -30);
                }
            }
        });

        ivCustomerService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The support page URL carries game id, package id, platform, app id, channel,
                // pcid and SDK version from the init config, plus the message API and a fixed osid
                // of 1.
                String path = OutilString.MANUAL_SERVICE_H5 + "?gid=" + init.getGameid() + "&pkid=" + init.getPkid() + "&pid=" + init.getplatform() + "&appid=" + init.getAppid() + "&cid=" + init.getchannel() + "&pcid=" + init.getPcid() + "&sdkver=" + init.getversion() + "&messageApi=" + OutilString.MESSAGE_API + "&osid=1";
                RyHalfScreenWebDialog dialog = new RyHalfScreenWebDialog(context, path, rManager);
                dialog.show();
            }
        });


        tvAccountLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This dialog closes before the account login dialog opens, and the same
                // listeners, config and loginType are passed on so the next dialog reports to the
                // same callbacks.
                dismiss();
                RyConversionAccountLoginDialog dialog = new RyConversionAccountLoginDialog(context, loginListener, init, rManager,
                        loginType, zsPlatform, allowPhoneAuthLogin, realNameSingleListener);
                dialog.show();
            }
        });

        tvAccountRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                RyConversionAccountRegisterDialog dialog = new RyConversionAccountRegisterDialog(context, loginListener, init, rManager,
                        loginType, zsPlatform, allowPhoneAuthLogin, realNameSingleListener);
                dialog.show();
            }
        });

        //设置协议条款
        String contract_content = "我已同意《用户协议》和《隐私政策》";
        SpannableStringBuilder contractBuilder = new SpannableStringBuilder(contract_content);
        // Offsets index into contract_content: 5 to 9 covers the first bracketed title and 12 to
        // 16 the second, both end-exclusive. Editing the text means these offsets must be
        // recomputed.
        contractBuilder.setSpan(userAgreementSpan, 5, 9, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        contractBuilder.setSpan(privacyPolicySpan, 12, 16, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what routes taps on the text to the ClickableSpans; without it the
        // titles are styled but not clickable.
        tvContract.setMovementMethod(LinkMovementMethod.getInstance());
        tvContract.setText(contractBuilder);

        btnGetSmsCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getSmsCode();
            }
        });

        btnPhoneLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });

    }

    /**
     * Validates the number, starts the resend countdown and asks the presenter for a code with
     * scene "phone_login". Example: an empty field shows the enter-number prompt, while "1380000"
     * (7 characters) shows the wrong-number prompt.
     */
    private void getSmsCode(){
        String mobile = etPhone.getText().toString().trim();

        if (actionDialog == null){
            actionDialog = new RyShowActionDialog(context);
        }

        if (TextUtils.isEmpty(mobile) && actionDialog != null && !actionDialog.isShowing()) {
            actionDialog.show();
            actionDialog.setActionText("请输入手机号");
            actionDialog.setCancelable(false);
            return;
        }

        // Only the trimmed length is checked, so any 11-character input passes, digits or not.
        if (mobile.length() != 11 && actionDialog != null && !actionDialog.isShowing()) {
            actionDialog.show();
            actionDialog.setActionText("输入手机号码有误");
            actionDialog.setCancelable(false);
            return;
        }

        // 60000 ms total with 1000 ms ticks; each tick locks the button and shows whole seconds
        // left by integer division, e.g. 42500 ms remaining displays (42).
        CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                btnGetSmsCode.setClickable(false);
                btnGetSmsCode.setEnabled(false);

                isTimerCounting = true;
                btnGetSmsCode.setText("重新获取(" + millisUntilFinished / 1000 + ")");
            }

            @Override
            public void onFinish() {
                btnGetSmsCode.setEnabled(true);
                btnGetSmsCode.setClickable(true);

                btnGetSmsCode.setText("重新获取");
                isTimerCounting = false;
            }
        };
        // The countdown starts before the request is sent, so the button stays locked for the full
        // minute whatever the request's outcome.
        countDownTimer.start();
        presenter.getSmsCode("phone_login", rManager, mobile, context);
    }

    /**
     * Checks run in order: empty number, empty code, length not 11, then agreement. The first
     * failing check shows its message and returns.
     */
    private void login(){
        if (actionDialog == null){
            actionDialog = new RyShowActionDialog(context);
        }

        String mobile = etPhone.getText().toString().trim();
        String smsCode = etSmsCode.getText().toString().trim();

        if (TextUtils.isEmpty(mobile) && actionDialog != null && !actionDialog.isShowing()){
            actionDialog.show();
            actionDialog.setActionText("请输入手机号");
            actionDialog.setCancelable(false);
            return;
        }

        if (TextUtils.isEmpty(smsCode) && actionDialog != null && !actionDialog.isShowing()){
            actionDialog.show();
            actionDialog.setActionText("请输入验证码");
            actionDialog.setCancelable(false);
            return;
        }

        if (mobile.length() != 11 && actionDialog != null && !actionDialog.isShowing()){
            actionDialog.show();
            actionDialog.setActionText("输入手机号码有误");
            actionDialog.setCancelable(false);
            // A number of the wrong length is also cleared from the field so the user retypes it.
            etPhone.setText("");
            return;
        }

        if (!isContractChecked){
            if (actionDialog != null && !actionDialog.isShowing()) {
                actionDialog.show();
                actionDialog.setActionText("请阅读并同意用户协议");
                actionDialog.setCancelable(false);
            }
            return;
        }
        // Sends the SMS code with login mode 2 and the OutilTool system password; the outcome
        // returns through loginOnsuccess or setOnfailture.
        presenter.loginAccount(context, rManager, mobile, OutilTool.getSystemPwd(), 2, smsCode, "", init, loginListener);

    }


    /**
     * Flips this dialog's agreement flag and redraws the checkbox image to match.
     */
    private void resetContractCheckBox() {
        isContractChecked = !isContractChecked;
        setContractCheckBox(isContractChecked);
    }

    private void setContractCheckBox(boolean isChecked) {
        int imgRes = isChecked ? OutilTool.getIdByName("ry_ic_checked", "drawable", context) : OutilTool.getIdByName("ry_ic_unchecked", "drawable", context);
        ivContractCheckBox.setImageResource(imgRes);
    }

    /**
     * The colour and underline are reapplied on every draw; a tap opens the user agreement page in
     * a half-screen web dialog.
     */
    ClickableSpan userAgreementSpan = new ClickableSpan() {

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(context.getResources().getColor(ResourceUtil.getColorId(context, "ry_balck")));
            ds.setUnderlineText(true);
        }

        @Override
        public void onClick(View view) {
            RyHalfScreenWebDialog dialog = new RyHalfScreenWebDialog(context, OutilString.USER_AGREEMENT, rManager);
            dialog.show();
        }
    };

    /**
     * Styled like the agreement link; a tap opens the privacy policy page in a half-screen web
     * dialog.
     */
    ClickableSpan privacyPolicySpan = new ClickableSpan() {

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(context.getResources().getColor(ResourceUtil.getColorId(context, "ry_balck")));
            ds.setUnderlineText(true);
        }

        @Override
        public void onClick(View view) {
            RyHalfScreenWebDialog dialog = new RyHalfScreenWebDialog(context, OutilString.PRIVACY_POLICY, rManager);
            dialog.show();
        }
    };

    /**
     * The saved list is reread and a new popup built on every show, so numbers saved since the
     * last opening appear in the drop-down. The first super.show() also runs onCreate before this.
     */
    @Override
    public void show() {
        super.show();
        phoneList = SPUtils.getPhoneFromList(context);
        phonePopWindow = new RyPhoneWindow(context,phoneList);

        /**
         * 全面屏处理
         */
        phonePopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // When the isFullscreen config key is absent or "0", the immersive system-UI flags
                // are reapplied after the popup closes, because showing the popup can reveal the
                // system bars.
                Properties properties = OutilTool.readPropertites(context, OutilString.CONFIG_FILE);
                String isFullscreen = properties.getProperty("isFullscreen", "0");
                if ("0".equals(isFullscreen)) {
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE);
                }
            }
        });
        // Choosing an entry fills only the phone field; the token and temp flag are not used here,
        // and onFailure clears the field.
        phonePopWindow.setOnPopListener(new RyPhoneWindow.OnPopListener() {
            @Override
            public void onSuccess(String phone, String token,boolean istemp) {
                Log.e("Zss", "onSuccess: "+phone);
                etPhone.setText(phone);
            }

            @Override
            public void onFailure() {
                Log.e("zss", "onFailure");
                etPhone.setText("");
            }
        });
    }
}
