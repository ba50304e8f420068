/*
 * Shows a non-cancelable dialog about play-time limits, choosing its text from the per-user
 * "game_time_data_<uid>" preferences and the remaining minutes passed in. onCreate inflates the
 * layout, then initView picks the message and initEvent builds the real-name certification URL and
 * wires the confirm button plus an optional 10-second timer. The button and the timer end the same
 * way: dismiss, then either call ZSwanCore's zhuxiao when mShouldLogout is set, or create once and
 * show a RyHalfScreenWebDialog for the URL. The timer fires on its own thread, so its follow-up
 * work is posted to the top activity's UI thread.
 */
package com.bravaRa.view.com;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanvadex.core.RequestManager;
import com.lanvadex.means.OutilInfo;
import com.lanvadex.means.OutilString;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.ZSwanCore;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.sdk.ZsPlatform;

import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 游戏时长限制弹窗
 */
public class RyGameTimeLimitDialog extends RyComDialog {

    private View rootView;

    private TextView tvLimitContent;

    private Button btnLimitConfirm;
    private Context mContext;
    private RequestManager mRequestManager;
    // 剩余游戏时长
    private int mRemainingMinutes = 0;
    // 是否要退出游戏
    private boolean mShouldLogout;
    // uid
    private String mUid;
    // 防沉迷认证保护窗口
    private RyAntiAddictionSystemDialog mRyAntiAddictionSystemDialog;
    // 认证信息窗口
    private RyHalfScreenWebDialog mRyHalfScreenWebDialog;

    /**
     * Used when minutes may remain; mShouldLogout is always false here, so the follow-up is the
     * certification page, never zhuxiao.
     */
    public RyGameTimeLimitDialog(Context context, RequestManager requestManager, int remainingMinutes, String uid) {
        super(context);
        mContext = context;
        mRequestManager = requestManager;
        mShouldLogout = false;
        mRemainingMinutes = remainingMinutes;
        mUid = uid;
    }

    /**
     * Leaves mRemainingMinutes at 0, so initEvent always schedules the auto-close timer for
     * dialogs built this way.
     */
    public RyGameTimeLimitDialog(Context context, RequestManager requestManager, boolean shouldLogout, String uid) {
        super(context);
        mContext = context;
        mRequestManager = requestManager;
        mShouldLogout = shouldLogout;
        mUid = uid;
        mRemainingMinutes = 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getContext().setTheme(OutilTool.getIdByName("ry_style_dialog", "style", mContext.getPackageName(), mContext));
        rootView = View.inflate(mContext, OutilTool.getIdByName("ry_landport_game_time_limit_dialog", "layout", mContext.getPackageName(), mContext), null);
        setContentView(rootView);
        // The back key cannot close the dialog; only the confirm button or the timer can.
        setCancelable(false);

        initView();
        initEvent();
    }

    private void initView() {
        tvLimitContent = rootView.findViewById(OutilTool.getIdByName("tv_limit_content", "id", mContext.getPackageName(), mContext));
        btnLimitConfirm = rootView.findViewById(OutilTool.getIdByName("btn_limit_confirm", "id", mContext.getPackageName(), mContext));

        SharedPreferences sp = mContext.getSharedPreferences("game_time_data_" + mUid, Context.MODE_PRIVATE);

        // A missing key yields 2, which matches neither branch, so the layout's own text and
        // button label stay unchanged; RyHalfScreenWebDialog writes 1 for minors and 2 for adults
        // into this same file.
        int ageCertification = sp.getInt("age_certification", 2);

        // 游戏时长已超过每天时长限制
        if (ageCertification == 1) {
            String gameLimitAlertMsg = sp.getString("game_time_limit_alert_message", "游戏时长已超过限制，请合理安排时间。");
            tvLimitContent.setText(gameLimitAlertMsg);
            BaseZHwanCore.sendLog("未成年游戏时长限制提示：" + gameLimitAlertMsg);
        } else if (ageCertification == 0) {

            // 没有剩余游戏时长，1次性显示
            if (mRemainingMinutes == 0) {
                String gameLimitUnAuthorizeAlertMsg = sp.getString("game_time_limit_unauthorized_message", "未实名认证前游戏时长将受到控制，请尽快补全实名信息。");
                tvLimitContent.setText(gameLimitUnAuthorizeAlertMsg);
                BaseZHwanCore.sendLog("未认证游戏时长限制提示：" + gameLimitUnAuthorizeAlertMsg);
            } else {
                // The minute count is embedded in the text, e.g. 30 gives "...还有 30 分钟。", and the
                // button is relabeled so the user can go and certify.
                String tipsMsg = "按照国家新闻出版局实行的网络游戏账号实名注册制度，邀请您进行实名认证，实名认证后将不再受游戏时长限制！\n\n温馨提示：今日剩余游戏时间还有 "
                        + mRemainingMinutes + " 分钟。";
                tvLimitContent.setText(tipsMsg);
                btnLimitConfirm.setText("前往认证");
                BaseZHwanCore.sendLog("未认证游戏时长限制提示：" + tipsMsg);
            }
        }
    }

    /**
     * Reads the token, device id and platform fields once, when the dialog is created, so later
     * changes to them do not reach this URL.
     */
    private void initEvent() {

        // 浏览器加载链接
        final String url = OutilString.REAL_NAME_CERTIFICATION_H5 +
                "?uid=" + mUid +
                "&token=" + LoginInfomayi.zhognshangToken +
                "&gid=" + ZsPlatform.init.getGameid() +
                "&pkid=" + ZsPlatform.init.getPkid() +
                "&pid=" + ZsPlatform.init.getplatform() +
                "&appid=" + ZsPlatform.init.getAppid() +
                "&cid=" + ZsPlatform.init.getchannel() +
                "&pcid=" + ZsPlatform.init.getPcid() +
                "&sdkver=" + ZsPlatform.init.getversion() +
                "&did=" + new OutilInfo().getZsandroidid(mContext) +
                "&server=" + ZsPlatform.init.getServer() +
                "&roleid=" + ZsPlatform.init.getRoleid() +
                "&messageApi=" + OutilString.MESSAGE_API +
                "&osid=1" +
                "&isFirstPage=1";

        // Created even when nothing is scheduled, so the click handler's cancel() always has a
        // timer to act on.
        final Timer timer = new Timer();

        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // 当倒计时结束时弹窗消失，定时器线程随之结束
                timer.cancel();
                dismiss();

                if (mShouldLogout) {
                    // requireNonNull throws NullPointerException here if there is no top activity
                    // when the timer fires.
                    Objects.requireNonNull(OutilTool.getTopActivityInstance()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ZSwanCore.getInstance().zhuxiao(mContext);
                        }
                    });
                } else {
                    Objects.requireNonNull(OutilTool.getTopActivityInstance()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mRyHalfScreenWebDialog == null) {
                                // Built with cancelable false, so the web page cannot be closed
                                // from its close icon until certification succeeds.
                                mRyHalfScreenWebDialog = new RyHalfScreenWebDialog(mContext, url, mRequestManager, false);
                            }
                            if (!mRyHalfScreenWebDialog.isShowing()) {
                                mRyHalfScreenWebDialog.show();
                            }
                        }
                    });
                }
            }
        };

        // 定时关闭任务
        // 没有游戏时长了，才添加定时任务
        if (mRemainingMinutes == 0) {
            // Fires after 10000 ms, 10 seconds, and only when no minutes remain; with minutes
            // left, the dialog waits for the button.
            timer.schedule(timerTask, 10000);
        }

        btnLimitConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 取消定时任务
                timer.cancel();
                dismiss();
                if (mShouldLogout) {
                    ZSwanCore.getInstance().zhuxiao(mContext);
                } else {
                    if (mRyHalfScreenWebDialog == null) {
                        // The web dialog is closable only when minutes remain, e.g. 30 minutes
                        // gives cancelable true, while 0 forces certification or quitting.
                        mRyHalfScreenWebDialog = new RyHalfScreenWebDialog(mContext, url, mRequestManager, mRemainingMinutes != 0);
                    }
                    if (!mRyHalfScreenWebDialog.isShowing()) {
                        mRyHalfScreenWebDialog.show();
                    }
                }
            }
        });
    }
}
