/*
 * Handles account-and-password login. onCreate inflates the layout, records a tab event and
 * pre-fills the fields from the first saved account; show() then builds the saved-account
 * drop-down over that list. The login button checks both fields, prompts through a reused
 * RyShowActionDialog when one is empty, and hands the rest to RyLoginPresenter, which answers
 * through the RyLoginView callbacks. On success the typed account is saved and the result goes to
 * realNameSingleListener.
 */
package com.bravaRa.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvadex.core.RequestManager;
import com.lanvadex.db.ConversionEventBean;
import com.lanvadex.means.OutilTool;
import com.lanvadex.means.ResourceUtil;
import com.lanvadex.means.SPUtils;
import com.lanvadex.msdk.api.ConversionMonitor;
import com.lanvadex.msdk.api.InitBeanmayi;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.UserInfoBean;
import com.lanvadex.msdk.api.listener.RealNameSingleListener;
import com.lanvadex.msdk.api.listener.TgPlatFormListener;
import com.lanvadex.msdk.api.sdk.ZsPlatform;
import com.bravaRa.view.com.RyAccountWindow;
import com.bravaRa.view.com.RyShowActionDialog;
import com.bravaRa.view.imview.RyLoginView;
import com.bravaRa.view.presenter.RyLoginPresenter;

import java.util.List;

/**
 * Account and password login, opened first when accounts are saved. The saved-account drop-down
 * fills both fields; the phone-login and register links replace it with its siblings built from the
 * same arguments.
 */
public class RyConversionAccountLoginDialog extends RyBaseDialog<RyLoginView, RyLoginPresenter> implements RyLoginView {

    private Context context;
    private TgPlatFormListener loginListener;
    private InitBeanmayi init;
    private RequestManager rManager;
    private ZsPlatform zsPlatform;
    private boolean allowPhoneAuthLogin;
    /**
     * Receives the result on success. loginListener is only passed on to the presenter and to the
     * sibling dialogs.
     */
    private RealNameSingleListener realNameSingleListener;

    private EditText etAccount;
    private EditText etPassword;
    private Button btnLogin;
    private ImageView ivSelectAccount;
    private LinearLayout llAccountEdit;
    private TextView tvPhoneLogin;
    private TextView tvAccountRegister;

    /**
     * Built in show() rather than onCreate, so it exists before the drop-down arrow can be clicked
     * and is given the list that onCreate loaded.
     */
    private RyAccountWindow accountPopWindow;
    private List<UserInfoBean> accountList;
    private RyShowActionDialog actionDialog;
    /**
     * The account as typed at the last login attempt, saved on success.
     */
    private String loginAccount;

    /**
     * loginType is stored in the static RyBaseDialog.loginType, which every login dialog shares.
     * Later reads of loginType in this class see that static value.
     */
    public RyConversionAccountLoginDialog(Context context, TgPlatFormListener loginListener, InitBeanmayi init, RequestManager rManager, int loginType, ZsPlatform zsPlatform, boolean allowPhoneAuthLogin, RealNameSingleListener realNameSingleListener) {
        super(context);
        this.context = context;
        this.loginListener = loginListener;
        this.init = init;
        this.rManager = rManager;
        this.zsPlatform = zsPlatform;
        this.allowPhoneAuthLogin = allowPhoneAuthLogin;
        this.realNameSingleListener = realNameSingleListener;
        RyBaseDialog.loginType = loginType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getContext().setTheme(OutilTool.getIdByName("ry_style_dialog", "style", context.getPackageName(), context));
        setContentView(View.inflate(context, OutilTool.getIdByName("ry_conversion_account_login_dialog", "layout", context.getPackageName(), context), null));
        etAccount = findViewById(ResourceUtil.getViewId(context, "et_account"));
        etPassword = findViewById(ResourceUtil.getViewId(context, "et_password"));
        btnLogin = findViewById(ResourceUtil.getViewId(context, "btn_account_login"));
        ivSelectAccount = findViewById(ResourceUtil.getViewId(context, "iv_select_account"));
        llAccountEdit = findViewById(ResourceUtil.getViewId(context, "ll_account_edit"));
        tvPhoneLogin = findViewById(ResourceUtil.getViewId(context, "tv_phone_login"));
        tvAccountRegister = findViewById(ResourceUtil.getViewId(context, "tv_account_register"));

        // Records that the account-login tab was shown, each time the dialog is created.
        ConversionMonitor.INSTANCE.recordEvent(getContext(), "", ConversionEventBean.TAB_ACCOUNT_LOGIN);
        // The last saved account comes first in the list.
        accountList = SPUtils.getUserToList(context);
        if (accountList.size() > 0) {
            etAccount.setText(accountList.get(0).getAccount());
            etPassword.setText(accountList.get(0).getPassword());
        }

        ivSelectAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no saved accounts, the arrow does nothing.
                if (accountList.size() > 0) {
                    ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(etAccount.getWindowToken(), 0);
                    accountPopWindow.clickOutSideClose(true);
                    accountPopWindow.setWidth(llAccountEdit.getWidth());
                    // Drops the window below the account row, as wide as the row and 30 pixels
                    // higher.
                    accountPopWindow.showAsDropDown(llAccountEdit, 0, -30);
                }
            }
        });
        tvPhoneLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This dialog is dismissed before the sibling is shown. The sibling gets the same
                // arguments and the current shared loginType.
                dismiss();
                new RyConversionPhoneLoginDialog(context, loginListener, init, rManager, loginType, zsPlatform, allowPhoneAuthLogin, realNameSingleListener).show();
            }
        });
        tvAccountRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                new RyConversionAccountRegisterDialog(context, loginListener, init, rManager, loginType, zsPlatform, allowPhoneAuthLogin, realNameSingleListener).show();
            }
        });
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });
    }

    @Override
    protected RyLoginPresenter createPresenter() {
        // Called from the RyBaseDialog constructor, before this class's constructor body has set
        // any field, so it may use only this.
        presenter = new RyLoginPresenter(this);
        return presenter;
    }

    @Override
    public void show() {
        // super.show() runs onCreate on the first show, so accountList is loaded before the window
        // is built from it.
        super.show();
        accountPopWindow = new RyAccountWindow(context, accountList);
        accountPopWindow.setOnChageListListener(new RyAccountWindow.onPopListener() {
            @Override
            public void onSucess(String username, String password, boolean isTemp) {
                etAccount.setText(username);
                etPassword.setText(password);
            }

            @Override
            public void onFailed() {
                etAccount.setText("");
                etPassword.setText("");
            }
        });
    }

    private void login() {
        // One message dialog is created lazily and reused for every prompt and failure.
        if (actionDialog == null) {
            actionDialog = new RyShowActionDialog(context);
        }
        String account = etAccount.getText().toString().trim();
        String password = etPassword.getText().toString().trim();
        // The account is checked first. With both fields empty the prompt asks for the account;
        // only a filled account with an empty password gets the password prompt.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            if (!actionDialog.isShowing()) {
                // setActionText has to follow show(), because the message's text view is found in
                // that dialog's onCreate.
                actionDialog.show();
                actionDialog.setActionText(TextUtils.isEmpty(account) ? "请输入账号" : "请输入密码");
                actionDialog.setCancelable(false);
            }
            return;
        }
        loginAccount = account;
        // Login mode 1: account and password.
        presenter.loginAccount(context, rManager, account, password, 1, "", "", init, loginListener);
    }

    @Override
    public void loginOnsuccess(TgPlatFormListener listener, Bundle bundle) {
        // The bundle's account is the bound phone when there is one, so the typed account is saved.
        SPUtils.putUserToList(context, loginAccount, bundle.getString("password"), false);
        // The password is removed before the bundle leaves this dialog.
        bundle.remove("password");
        // Passes 1 after a first login and 2 after an account switch, going by the shared
        // loginType.
        realNameSingleListener.onCallback_sucees(loginType == 1 ? 1 : 2, bundle);
        dismiss();
    }

    @Override
    public void registOnsuccess(TgPlatFormListener listener, Bundle bundle) {
        // A registration result from the presenter is handled the same way as a login.
        loginOnsuccess(listener, bundle);
    }

    @Override
    public void findTempAccountSuccess(Bundle bundle) {

    }

    @Override
    public void setAutoAccount(TgPlatFormListener listener, Bundle bundle, String name, String pass) {

    }

    @Override
    public void setOnfailture(int code, String msg) {
        // Only register and login failures show the message and reset the shared token to empty
        // and the age to -1. Other codes are ignored here.
        if (code == RyLoginPresenter.register_fail || code == RyLoginPresenter.login_fail) {
            if (actionDialog == null) {
                actionDialog = new RyShowActionDialog(context);
            }
            if (!actionDialog.isShowing()) {
                actionDialog.show();
                actionDialog.setActionText(msg);
                actionDialog.setCancelable(false);
            }
            LoginInfomayi.zhognshangToken = "";
            LoginInfomayi.age = -1;
        }
    }
}
