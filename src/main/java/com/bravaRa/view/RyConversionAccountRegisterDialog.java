/*
 * Shows an account-registration form that, when no account or phone is saved locally, pre-fills a
 * random account and password, checks the input and passes it to the presenter. The presenter
 * answers through registOnsuccess, which saves the new credentials and reports to
 * realNameSingleListener before closing the dialog, or through setOnfailture, which shows the
 * error. Text links switch to the account-login or phone-login dialog, open the agreement pages,
 * or open a customer-service web page. The static loginType on the base dialog is set by the
 * constructor and read again when switching dialogs and when picking the success code.
 */
package com.bravaRa.view;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.bravaRa.view.com.RyShowActionDialog;
import com.bravaRa.view.imview.RyLoginView;
import com.bravaRa.view.presenter.RyLoginPresenter;

import java.security.SecureRandom;
import java.sql.Date;
import java.util.List;

/**
 * Acts as its own view for RyLoginPresenter, so only registOnsuccess and setOnfailture have
 * bodies; the other view callbacks do nothing in this dialog.
 */
public class RyConversionAccountRegisterDialog extends RyBaseDialog<RyLoginView, RyLoginPresenter> implements RyLoginView {

    private Context context;
    private EditText etAccount;
    private EditText etPassword;
    private Button btnRegister;

    private RequestManager rManager;
    private TgPlatFormListener loginListener;
    private ZsPlatform zsPlatform;
    private InitBeanmayi init;

    /**
     * Both lists are read from SPUtils in initViewListener and only decide whether the form gets
     * random pre-filled credentials.
     */
    List<UserInfoBean> accountList;
    List<UserInfoBean> phoneList;

    private boolean allowPhoneAuthLogin;

    private  RyShowActionDialog actionDialog;
    private RealNameSingleListener realNameSingleListener;

    private TextView tvAccountLogin;
    private TextView tvPhoneLogin;

    private TextView tvContract;
    private ImageView ivContractCheckBox;
    /**
     * Copied once from the static default when the dialog is built; toggling the box changes only
     * this field, and the static value is never written back here.
     */
    boolean isContractChecked = BaseZHwanCore.isContractChecked;

    private ImageView ivCustomerService;
    public RyConversionAccountRegisterDialog(Context context, TgPlatFormListener loginListener,  InitBeanmayi init, RequestManager rManager, int loginType, ZsPlatform zsPlatform, boolean allowPhoneAuthLogin, RealNameSingleListener realNameSingleListener) {
        super(context);
        this.context = context;
        this.loginListener = loginListener;
        this.init=init;
        this.rManager =rManager;
        this.realNameSingleListener = realNameSingleListener;
        this.zsPlatform = zsPlatform;
        this.allowPhoneAuthLogin = allowPhoneAuthLogin;
        // loginType is static, so this value carries over to any dialog opened afterwards,
        // including the sibling login dialogs opened from this one.
        RyBaseDialog.loginType = loginType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before the layout is inflated so the inflated views pick up its styles.
        getContext().setTheme(OutilTool.getIdByName("ry_style_dialog","style", context.getPackageName(),context));
        setContentView(View.inflate(context, OutilTool.getIdByName("ry_conversion_account_register_dialog","layout",context.getPackageName(),context),null));
        // initView must run first, because initViewListener sets text and listeners on the views
        // it looks up; in the other order those fields are still null.
        initView();
        initViewListener();
    }

    @Override
    protected RyLoginPresenter createPresenter() {
        // register() calls presenter.registerAccount, so the field set here must exist before the
        // register button is used.
        presenter = new RyLoginPresenter(this);
        return presenter;
    }

    @Override
    public void loginOnsuccess(TgPlatFormListener loginListener, Bundle userInfoBean) {

    }

    @Override
    public void registOnsuccess(TgPlatFormListener loginListener, Bundle userInfoBean) {
        Log.e("zss","注册成功：" + userInfoBean.getString("account"));
        String password = userInfoBean.getString("password");
        // An empty password marks a phone-based registration, saved with its token; otherwise the
        // account and password go into the saved account list, with false as the last argument.
        if (TextUtils.isEmpty(password)) {
            SPUtils.putPhoneToList(context,userInfoBean.getString("phone"), userInfoBean.getString("token"));
        } else {
            SPUtils.putUserToList(context,userInfoBean.getString("account"), password, false);
        }
        // The password is removed only after it has been saved locally, so the Bundle passed to
        // the listener no longer carries it.
        userInfoBean.remove("password");
        // Success code 1 is reported when loginType is 1, and code 2 for every other loginType.
        if (loginType == 1){
            realNameSingleListener.onCallback_sucees(1,userInfoBean);
        } else {
            realNameSingleListener.onCallback_sucees(2,userInfoBean);
        }
        dismiss();
    }

    @Override
    public void findTempAccountSuccess(Bundle bundle) {

    }

    @Override
    public void setAutoAccount(TgPlatFormListener loginListener, Bundle userInfoBean, String accountStr, String passwordStr) {

    }

    @Override
    public void setOnfailture(int code, String msg) {
        // Only register_fail shows the message and clears the cached token and age. All other
        // failure codes are silently ignored here.
        if (RyLoginPresenter.register_fail == code){
            if (actionDialog == null) {
                actionDialog = new RyShowActionDialog(context);
            }
            if (!actionDialog.isShowing()) {
                actionDialog.show();
                actionDialog.setActionText(msg);
                actionDialog.setCancelable(false);
            }
            // Clears the static token and resets age to -1, so no state from the failed attempt
            // stays on LoginInfomayi.
            LoginInfomayi.zhognshangToken = "";
            LoginInfomayi.age = -1;
        }
    }
    private void initView() {
        etAccount = findViewById(ResourceUtil.getViewId(context,"et_account"));
        etPassword = findViewById(ResourceUtil.getViewId(context,"et_password"));
        btnRegister = findViewById(ResourceUtil.getViewId(context,"btn_account_register"));
        tvPhoneLogin = findViewById(ResourceUtil.getViewId(context,"tv_phone_login"));
        tvAccountLogin = findViewById(ResourceUtil.getViewId(context,"tv_account_login"));
        tvContract = findViewById(ResourceUtil.getViewId(context,"tv_contract"));
        ivCustomerService = findViewById(ResourceUtil.getViewId(context,"iv_customer_service"));
        ivContractCheckBox= findViewById(ResourceUtil.getViewId(context, "iv_contract_check_box"));
    }

    private void initViewListener() {
        accountList = SPUtils.getUserToList(context);
        phoneList = SPUtils.getPhoneFromList(context);
        // Pre-fill random credentials only when no saved phone or account exists
        if (phoneList == null || phoneList.size() <= 0) {
            if (accountList == null || accountList.size() <= 0) {
                Log.e("zss","register");
                // randomAlphanumeric(15) gives 4 letters plus 11 digits, so it passes the 6 to 16
                // length check and the pure-digit check in register(). randomAlphanumeric(6) gives
                // 4 letters plus 2 digits, the shortest allowed password.
                etAccount.setText(randomAlphanumeric(15));
                etPassword.setText(randomAlphanumeric(6));
            }
        }
        ConversionMonitor.INSTANCE.recordEvent(getContext(), "", ConversionEventBean.TAB_ACCOUNT_REGISTER);
        // Draws the box from the copied default before any click, so the image matches
        // isContractChecked from the start.
        setContractCheckBox(isContractChecked);
        ivContractCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetContractCheckBox();
            }
        });

        tvAccountLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each switch closes this dialog first, then opens the other one with the same
                // constructor arguments, so the listeners, init data and loginType carry over.
                dismiss();
                new RyConversionAccountLoginDialog(context,loginListener,init, rManager, loginType, zsPlatform, allowPhoneAuthLogin, realNameSingleListener).show();
            }
        });

        tvPhoneLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                new RyConversionPhoneLoginDialog(context,loginListener,init, rManager, loginType, zsPlatform, allowPhoneAuthLogin, realNameSingleListener).show();
            }
        });

        ivCustomerService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the help URL by joining the init fields as query parameters onto the base
                // address; osid is always 1.
                String issueUrl = OutilString.MANUAL_SERVICE_H5 + "?gid=" + init.getGameid() + "&pkid=" +
                        init.getPkid() + "&pid=" + init.getplatform() +"&appid=" + init.getAppid() + "&cid=" + init.getchannel() + "&pcid=" +
                        init.getPcid() + "&sdkver=" + init.getversion() + "&messageApi=" + OutilString.MESSAGE_API + "&osid=1";

                RyHalfScreenWebDialog ryHalfScreenWebDialog = new RyHalfScreenWebDialog(context, issueUrl,rManager);
                ryHalfScreenWebDialog.show();
            }
        });

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("我已同意《用户协议》和《隐私政策》");
        // The offsets index the fixed string: characters 5 to 8 are the four-character user
        // agreement title inside the first pair of brackets, and 12 to 15 the privacy policy title
        // inside the second. Editing the text requires moving these offsets.
        spannableStringBuilder.setSpan(userAgreementSpan, 5, 9, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(privacyPolicySpan, 12, 16, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is required for the ClickableSpans to get touch events; without it
        // the colored text shows but does nothing when tapped.
        tvContract.setMovementMethod(LinkMovementMethod.getInstance());
        tvContract.setText(spannableStringBuilder);

        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();

            }
        });
    }

    /**
     * The span is a field initializer, so it exists before onCreate runs and can be attached in
     * initViewListener. It colors and underlines the link and opens the agreement page in a
     * half-screen web dialog.
     */
    ClickableSpan userAgreementSpan = new ClickableSpan() {
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(context.getResources().getColor(ResourceUtil.getColorId(context,"ry_balck")));
            ds.setUnderlineText(true);
        }

        @Override
        public void onClick(View widget) {
            new RyHalfScreenWebDialog(context, OutilString.USER_AGREEMENT, rManager).show();
        }
    };

    /**
     * Same as the agreement span, but opens the privacy policy page.
     */
    ClickableSpan privacyPolicySpan = new ClickableSpan() {
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(context.getResources().getColor(ResourceUtil.getColorId(context,"ry_balck")));
            ds.setUnderlineText(true);
        }

        @Override
        public void onClick(View widget) {
            new RyHalfScreenWebDialog(context, OutilString.PRIVACY_POLICY, rManager).show();
        }
    };


    /**
     * Each check shows one message in the shared action dialog and stops. The checks run in a
     * fixed order: empty account, empty password, account length, password length, agreement
     * accepted, then the 11-digit account rule.
     */
    private void register() {
        if (actionDialog == null) {
            actionDialog = new RyShowActionDialog(context);
        }
        String accountStr ="";
        String passwordStr ="";
        accountStr = etAccount.getText().toString().trim();
        passwordStr = etPassword.getText().toString().trim();
        if (TextUtils.isEmpty(accountStr)) {
            if (actionDialog != null && !actionDialog.isShowing()) {
                actionDialog.show();
                actionDialog.setActionText("请输入账号");
                actionDialog.setCancelable(false);
                return;
            }
        }
        if (TextUtils.isEmpty(passwordStr)) {
            if (actionDialog != null && !actionDialog.isShowing()) {
                actionDialog.show();
                actionDialog.setActionText("请输入密码");
                actionDialog.setCancelable(false);
                return;
            }
        }
        // Lengths are counted after trim, so "  abc123  " counts as 6 characters.
        if (accountStr.length() < 6 || accountStr.length() > 16) {
            if (actionDialog != null && !actionDialog.isShowing()) {
                actionDialog.show();
                actionDialog.setActionText("账号需在 6 位到 16 位之间！");
                actionDialog.setCancelable(false);
                return;
            }
        }
        if (passwordStr.length() < 6 || passwordStr.length() > 16) {
            if (actionDialog != null && !actionDialog.isShowing()) {
                actionDialog.show();
                actionDialog.setActionText("密码长度为 6 到 16 位之间");
                actionDialog.setCancelable(false);
                return;
            }
        }
        // Unlike the other checks, this return sits outside the isShowing test, so an unchecked
        // agreement always blocks registration.
        if (!isContractChecked) {
            if (actionDialog != null && !actionDialog.isShowing()) {
                actionDialog.show();
                actionDialog.setActionText("请阅读并同意用户协议");
                actionDialog.setCancelable(false);
            }
            return;
        }
        // Only an account of exactly 11 characters that are all digits is rejected, and the field
        // is cleared. "12345678901" is refused, while a 10-digit or 12-digit account gets through.
        if (accountStr.length() == 11 && accountStr.matches("[0-9]+")) {
            if (actionDialog != null && !actionDialog.isShowing()) {
                actionDialog.show();
                actionDialog.setActionText("账号不能为纯数字");
                actionDialog.setCancelable(false);
                etAccount.setText("");
                return;
            }
        }

        // The result arrives later through registOnsuccess or setOnfailture, not as a return
        // value.
        presenter.registerAccount(context, rManager,loginListener, accountStr, passwordStr,false, init);
        // The same millisecond timestamp is stored twice, once as a number and once as a string,
        // together with the current memory reading; all three are written after the request is
        // handed to the presenter.
        Date date = new Date(System.currentTimeMillis());
        init.setLogintime1(date.getTime());
        init.setLogintime3(date.getTime() + "");
        init.setLoginmemory1(OutilTool.getMemory(context));
    }



    // Four random lowercase letters followed by random digits up to the given length
    private String randomAlphanumeric(int count) {
        // If count is 4 or less, the second loop never runs and the result is just the four
        // letters. For example, count 2 still returns 4 characters.
        StringBuilder builder = new StringBuilder();
        SecureRandom random = new SecureRandom();

        for (int i = 0; i < 4; i++) {
            // nextInt(26) gives 0 to 25, so adding it to 'a' stays within 'a' to 'z'.
            char randomLetter = (char) ('a' + random.nextInt(26));
            builder.append(randomLetter);
        }

        for (int i = 4; i < count; i++) {
            // Appending the int writes one decimal digit 0 to 9, so each pass adds exactly one
            // character.
            builder.append(random.nextInt(10));
        }

        return builder.toString();
    }

    private void resetContractCheckBox() {
        // Flips the field and redraws at once, so the image always matches the value register()
        // checks.
        isContractChecked = !isContractChecked;
        setContractCheckBox(isContractChecked);
    }

    private void setContractCheckBox(boolean contract_flag) {
        // Picks the checked or unchecked drawable by name at runtime, through the same name lookup
        // used for the layout and theme.
        ivContractCheckBox.setImageResource(OutilTool.getIdByName(contract_flag ? "ry_ic_checked" : "ry_ic_unchecked","drawable", context));
    }
}
