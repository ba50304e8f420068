/*
 * Shows the anti-addiction prompt, which offers real-name verification, a web page about the
 * system, and a close button. Back and outside taps are blocked, so the close icon decides what
 * happens. With mCancelable true, closing checks the playtime stored for this uid and opens
 * RyGameTimeLimitDialog once the limit is reached. With mCancelable false, closing calls
 * ZSwanCore's zhuxiao. The verification button opens RyUserInfoRealNameDialog, which receives the
 * listener given to this dialog.
 */
package com.bravaRa.view.com;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvadex.core.RequestManager;
import com.lanvadex.means.OutilInfo;
import com.lanvadex.means.OutilString;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.ZSwanCore;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.listener.RealNameSingleListener;
import com.bravaRa.view.RyWebViewDialog;

public class RyAntiAddictionSystemDialog extends RyComDialog {
    private View rootView;

    private Context mContext;
    private RequestManager mRequestManager;

    /**
     * Not read anywhere in this class; the limit used on close comes from SharedPreferences
     * instead.
     */
    private int mLimitMinute;

    private ImageView ivClose;

    private TextView tvRealNameSystemIntroduction;
    private Button btnShowRealNameDialog;

    private RyUserInfoRealNameDialog mRyUserInfoRealNameDialog;
    private RyGameTimeLimitDialog mRyGameTimeLimitDialog;

    private RealNameSingleListener mRealNameSingleListener;
    /**
     * Chooses the close-icon branch: true runs the playtime check, false calls zhuxiao after
     * dismissing.
     */
    private boolean mCancelable;
    private String mUid;

    public RyAntiAddictionSystemDialog(Context context, RequestManager requestManager, RealNameSingleListener realNameSingleListener, boolean cancelable, String uid) {
        super(context);
        this.mContext = context;
        this.mRequestManager = requestManager;
        this.mCancelable = cancelable;
        this.mUid = uid;
        if (realNameSingleListener != null) {
            this.mRealNameSingleListener = realNameSingleListener;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getContext().setTheme(OutilTool.getIdByName("ry_style_dialog", "style", mContext.getPackageName(), mContext));
        rootView = View.inflate(mContext, OutilTool.getIdByName("ry_landport_anti_addiction_system_dialog", "layout", mContext.getPackageName(), mContext), null);
        setContentView(rootView);
        setCanceledOnTouchOutside(false);
        // Both cancel paths are off, so the user cannot skip the dialog without choosing one of
        // its actions.
        setCancelable(false);

        initView();
        initEvent();
    }

    private void initView() {
        ivClose = rootView.findViewById(OutilTool.getIdByName("iv_close", "id", mContext.getPackageName(), mContext));
        tvRealNameSystemIntroduction = rootView.findViewById(OutilTool.getIdByName("tv_real_name_system_introduction", "id", mContext.getPackageName(), mContext));
        btnShowRealNameDialog = rootView.findViewById(OutilTool.getIdByName("btn_real_name_authentication", "id", mContext.getPackageName(), mContext));

        //增加下划线
        tvRealNameSystemIntroduction.setText(Html.fromHtml("<u>了解实名认证系统</u>"));
    }

    private void initEvent() {
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mCancelable) {
                    // Playtime is kept in a preferences file per uid, e.g. "game_time_data_42" for
                    // uid 42.
                    SharedPreferences preferences = mContext.getSharedPreferences("game_time_data_" + mUid, Context.MODE_PRIVATE);
                    // The defaults of 1 and 0 mean a user with no stored data passes the check
                    // below (0 >= 1 is false) and no limit dialog opens.
                    int limitTime = preferences.getInt("game_limit_time", 1);//保存的限制时长
                    int gameTime = preferences.getInt("game_time", 0);
                    // This dialog is dismissed before the limit dialog is created, so the two are
                    // never shown together.
                    dismiss();
                    if(gameTime >= limitTime){
                        //超过游戏时间
                        mRyGameTimeLimitDialog = new RyGameTimeLimitDialog(mContext, mRequestManager, false, mUid);
                        mRyGameTimeLimitDialog.show();
                    }

                }else{
                    dismiss();
                    ZSwanCore.getInstance().zhuxiao(mContext);
                }

            }
        });

        tvRealNameSystemIntroduction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RyWebViewDialog ryWebViewDialog = new RyWebViewDialog(mContext);
                // The query string carries the uid, token, app and channel ids, device id and game
                // id from LoginInfomayi, and "ac=Indulgence".
                String url = OutilString.WebViewUrl + "?uid="
                        + LoginInfomayi.zhognshangUid + "&token=" + LoginInfomayi.zhognshangToken + "&aid=" + LoginInfomayi.getAid()
                        + "&cid=" + LoginInfomayi.channel + "&pid=" + LoginInfomayi.plamId
                        + "&pkid=" + LoginInfomayi.getPkid()
                        + "&did=" + new OutilInfo().getZsandroidid(mContext)
                        + "&gid=" + LoginInfomayi.gameId
                        + "&osid=1" + "&ac=Indulgence";
                // 日志中隐藏 token
                BaseZHwanCore.sendLog(url.replace("&token=" + LoginInfomayi.zhognshangToken + "&", "&token=***&"));
                // The unmasked URL, including the real token, is the one loaded in the web view.
                ryWebViewDialog.setWebUrl(url, "防沉迷系统");
                ryWebViewDialog.show();
            }
        });

        btnShowRealNameDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on every tap and receives the listener given to this
                // dialog's constructor.
                mRyUserInfoRealNameDialog = new RyUserInfoRealNameDialog(mContext, mRequestManager, mRealNameSingleListener);
                if (!mRyUserInfoRealNameDialog.isShowing()) {
                    mRyUserInfoRealNameDialog.show();
                }
            }
        });
    }
}
