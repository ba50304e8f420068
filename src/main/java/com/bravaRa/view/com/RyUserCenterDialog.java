package com.bravaRa.view.com;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravaRa.view.RyBaseDialog;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.ZSwanCore;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.sdk.ZsPlatform;
import com.mobile.auth.gatewayauth.AliAuthLoginUtil;

/**
 * The user centre a tap on the float ball opens: the account and uid, and the entries messages,
 * change password, phone binding, real-name, customer service and switch account.
 */
public class RyUserCenterDialog extends RyComDialog {

    private Context mContext;
    private View rootView;
    private ImageView ivClose;
    private TextView tvAccount;
    private TextView tvUid;
    private LinearLayout llMessages;
    private ImageView ivMessageUnread;
    private TextView tvChangePwd;
    private TextView tvBandingPhone;
    private TextView tvRealName;
    private LinearLayout llClientService;
    private TextView tvChangeAccount;

    public RyUserCenterDialog(Context context) {
        // mContext is used both to inflate the layout and to open every sub-page.
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = View.inflate(mContext, OutilTool.getIdByName("ry_landport_user_center_dialog", "layout", mContext), null);
        setContentView(rootView);
        ivClose = rootView.findViewById(OutilTool.getIdByName("iv_close", "id", mContext));
        tvAccount = rootView.findViewById(OutilTool.getIdByName("tv_account", "id", mContext));
        tvUid = rootView.findViewById(OutilTool.getIdByName("tv_user_uid", "id", mContext));
        llMessages = rootView.findViewById(OutilTool.getIdByName("ll_user_game_msg", "id", mContext));
        ivMessageUnread = rootView.findViewById(OutilTool.getIdByName("iv_message_unread_red_dot", "id", mContext));
        tvChangePwd = rootView.findViewById(OutilTool.getIdByName("tab_password_management", "id", mContext));
        tvBandingPhone = rootView.findViewById(OutilTool.getIdByName("tab_phone_binding", "id", mContext));
        tvRealName = rootView.findViewById(OutilTool.getIdByName("tab_real_name_verify", "id", mContext));
        llClientService = rootView.findViewById(OutilTool.getIdByName("ll_user_client_service", "id", mContext));
        tvChangeAccount = rootView.findViewById(OutilTool.getIdByName("tv_user_change_account", "id", mContext));
        initEvent();
    }

    private void initEvent() {
        // The messages page gets this dialog as its opener.
        final RyUserCenterDialog self = this;
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        llMessages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each sub-page opens on top while the user centre stays below it. A sub-page's
                // close() closes both.
                new RyUserCenterMsgDialog(mContext, ZsPlatform.requestManager,
                        ZSwanCore.getInstance().platformInitListener, ZsPlatform.init, self).show();
            }
        });
        tvChangePwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new RyUserInfoChangePwdDialog(mContext, ZsPlatform.requestManager).show();
            }
        });
        tvBandingPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new RyBandingPhoneDialog(mContext).show();
            }
        });
        tvRealName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opened without a listener.
                new RyUserInfoRealNameDialog(mContext, ZsPlatform.requestManager, null).show();
            }
        });
        llClientService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new RyClientServiceDialog(mContext, ZsPlatform.requestManager).show();
            }
        });
        tvChangeAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the login dialogs entered as a switch: the game hears ChangeAccountCallback only
                dismiss();
                // Set before the login flow starts, so the login dialogs it opens are entered as a
                // switch. The 2 passed next is the same mode.
                RyBaseDialog.loginType = 2;
                AliAuthLoginUtil.INSTANCE.doAliAuthLogin(mContext, ZsPlatform.init,
                        ZSwanCore.getInstance().platformInitListener, ZsPlatform.requestManager, 2,
                        ZSwanCore.getInstance().zsPlatform);
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // Set after super.show(), because the views are bound in onCreate on the first show. The
        // values are read again on every show.
        tvAccount.setText("账号：" + LoginInfomayi.zhognshangAccount);
        tvUid.setText("UID：" + LoginInfomayi.zhognshangUid);
        // Shows the count already known right away, then asks the server for a fresh one.
        showUnread();
        upDateUnreadCount();
    }

    /** Asks the server for the unread message count and shows it on the messages entry and the float ball. */
    public void upDateUnreadCount() {
        ZsPlatform.updateUnreadCount(mContext, new Runnable() {
            @Override
            public void run() {
                showUnread();
            }
        });
    }

    private void showUnread() {
        // Any count above 0 shows the red dot; 0 or less hides it without keeping its space.
        ivMessageUnread.setVisibility(BaseZHwanCore.unreadCount > 0 ? View.VISIBLE : View.GONE);
    }
}
