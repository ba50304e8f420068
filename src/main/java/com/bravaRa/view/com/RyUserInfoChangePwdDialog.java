/*
 * Lets the logged-in user change their password with the old password, a new password and a
 * confirmation. A submit tap validates the fields in order and sends the change through
 * RequestManager. On a true status it saves the new password to the stored account list, logs the
 * account out, shows the server message and closes. Every outcome is reported through a single
 * reusable action dialog created on first use.
 */
package com.bravaRa.view.com;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvadex.core.RequestCallBack;
import com.lanvadex.core.RequestManager;
import com.lanvadex.means.OutilTool;
import com.lanvadex.means.SPUtils;
import com.lanvadex.msdk.ZSwanCore;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.utils.KeyboardUtils;

import org.json.JSONObject;

public class RyUserInfoChangePwdDialog extends RyComDialog {
    private ImageView ivBack;
    private ImageView ivClose;
    private EditText etOldPwd;
    private EditText etNewPwd;
    private EditText etNewPwdConfirm;
    private TextView tvSubmit;

    private Context mContext;
    private View rootView;
    private RequestManager requestManager;

    /**
     * Created on first showTost call and reused after that.
     */
    private  RyShowActionDialog  tgShowActionDialog;

    public RyUserInfoChangePwdDialog(Context context, RequestManager requestManager) {
        super(context);
        mContext = context;
        this.requestManager = requestManager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getContext().setTheme(OutilTool.getIdByName("ry_style_dialog","style",mContext.getPackageName(),mContext));
        setContentView(rootView = View.inflate(mContext, OutilTool
                .getIdByName("ry_landport_user_info_change_pwd_dialog", "layout",mContext.getPackageName(),mContext), null));
        initView();
        initEvent();

    }

    private void initView() {
        ivBack = rootView.findViewById(OutilTool.getIdByName("iv_back", "id", mContext.getPackageName(), mContext));
        ivClose = rootView.findViewById(OutilTool.getIdByName("iv_close", "id", mContext.getPackageName(), mContext));
        etOldPwd = rootView.findViewById(OutilTool.getIdByName("et_old_pwd", "id", mContext));
        etNewPwd = rootView.findViewById(OutilTool.getIdByName("et_new_pwd", "id", mContext));
        etNewPwdConfirm = rootView.findViewById(OutilTool.getIdByName("et_new_pwd_confirm", "id", mContext));
        tvSubmit = rootView.findViewById(OutilTool.getIdByName("tv_submit", "id", mContext));
        KeyboardUtils.setKeyboardOpen(etNewPwd);
        KeyboardUtils.setKeyboardOpen(etNewPwdConfirm);
        KeyboardUtils.setKeyboardOpen(etOldPwd);

    }

    private void initEvent() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        });
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                subChangePwd();

            }
        });
    }

    /**
     * The fields are checked in order: old, new, then confirmation. The first failure shows its
     * message and stops, and only then are the two new values compared.
     */
    private void subChangePwd() {
        String etOldPwd_value = etOldPwd.getText().toString();

        if(!checkPwd(etOldPwd_value)){
            return;
        }
        String etNewPwd_value = etNewPwd.getText().toString();
        if(!checkPwd(etNewPwd_value)){
            return;
        }
        String etNewPwdConfirm_value = etNewPwdConfirm.getText().toString();
        if(!checkPwd(etNewPwdConfirm_value)){
            return;
        }
        if(!etNewPwdConfirm_value.equals(etNewPwd_value)){
            showTost("两次新密码不一致");
            return;
        }
        changeForNet(etOldPwd_value,etNewPwd_value);
    }

    private void changeForNet(String oldPwd, final String newPwd) {
        try {
            // A synchronous exception from changePwd is caught below and shows the system-error
            // text, while network outcomes arrive through the callback.
            requestManager.changePwd("1", oldPwd, newPwd,true,new RequestCallBack(){

                @Override
                public void onRequestSuccess(String result) {
                    try {
                        JSONObject response = new JSONObject(result);
                        boolean status = response.optBoolean("status");
                        if (status) {
                            //初始化用户自动登录信息
                            SPUtils.putUserToList(mContext, LoginInfomayi.zhognshangAccount, newPwd,false);
                            // 手动注销账号（修改密码后账号注销，重新登录）
                            ZSwanCore.getInstance().zhuxiao(mContext);
                            // "info" is parsed as a JSON string only after the save and logout
                            // have already run. If parsing fails, the catch shows the
                            // network-error text even though those steps are done.
                            JSONObject info = new JSONObject(response.optString("info"));
                            String message = "";
                            if(!TextUtils.isEmpty(info.optString("message"))){
                                message = info.optString("message");
                            }
                            showTost(message);
                            close();

                        }else {
                            // When status is false, "info" is shown as plain text. If it is
                            // missing, an empty message is shown.
                            String info="";
                            if(!TextUtils.isEmpty(response.optString("info"))){
                                info = response.optString("info");
                            }
                            showTost(info);
                        }

                    } catch (Exception e) {
                        showTost("网络错误");
                    }
                }

                @Override
                public void onRequestError(String result) {
                    showTost("网络错误");
                }

                @Override
                public void onRequestTimeout(String result) {
                    showTost("网络超时");
                }
            });
        } catch (Exception e) {
            showTost("系统出错");
        }

    }

    /**
     * Null or empty input prompts for a password. The length must be 6 to 16 inclusive, so 5
     * characters are rejected and 16 are accepted.
     */
    private boolean  checkPwd(String  password){
        if (TextUtils.isEmpty(password)) {
            showTost("请输入密码");
            return false;
        }
        if (password.length() < 6 || password.length() > 16) {
            showTost("密码长度为6到16位之间");
            return false;
        }
        return true;
    }

    /**
     * The fields exist only after onCreate runs inside super.show(), and they are cleared on every
     * show, so earlier input never remains.
     */
    @Override
    public void show() {
        super.show();
        etOldPwd.setText("");
        etNewPwd.setText("");
        etNewPwdConfirm.setText("");
    }

    /**
     * If the action dialog is already visible, the new text is dropped rather than replacing the
     * current message.
     */
    public void showTost(String  actionText){
        if (tgShowActionDialog==null){
            tgShowActionDialog =new RyShowActionDialog(mContext);
        }
        if (!tgShowActionDialog.isShowing()){
            tgShowActionDialog.show();
            tgShowActionDialog.setActionText(actionText);
            tgShowActionDialog.setCancelable(false);
        }
    }
}
