/*
 * Collects a player's name and identity number, submits them through the injected RequestManager,
 * and reports each outcome in a modal RyShowActionDialog. On a successful response it stores the
 * adult or minor result in a SharedPreferences file keyed by uid. If setNeedCallback enabled it,
 * it then notifies the RealNameSingleListener and closes itself about two seconds later.
 * setNeedCallback should run before show(), because show() reads openType to decide whether the
 * back icon is visible. show() clears the fields only after super.show(), which runs onCreate on
 * first display, so the views exist by then.
 */
package com.bravaRa.view.com;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanvadex.core.RequestCallBack;
import com.lanvadex.core.RequestManager;
import com.lanvadex.core.floatview.view.FloatMenuView;
import com.lanvadex.core.floatview.view.FloatViewManager;
import com.lanvadex.means.OutilInfo;
import com.lanvadex.means.OutilString;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.ZSwanCore;
import com.lanvadex.msdk.api.GameTimeStatisticUtil;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.UserInfo;
import com.lanvadex.msdk.api.listener.RealNameSingleListener;
import com.lanvadex.utils.KeyboardUtils;
import com.bravaRa.view.RyWebViewDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class RyUserInfoRealNameDialog extends RyComDialog {
    private Context mContext;

    private ImageView ivBack;
    private ImageView ivClose;
    private TextView tvInterimMeasuresForOnlineGames;
    private EditText etUserNme;
    private EditText etIDCard;
    private Button btnSubmit;
    private TextView tvAccount;
    private LinearLayout llType;
    private RyUserTypeWindow userTypeWindow;

    private View rootView;//根布局

    /**
     * Stays empty unless the login state or the stored user info supplies a non-empty account;
     * shown in tvAccount.
     */
    private String account = "";
    /**
     * Set only through setNeedCallback: 1 hides the back icon, 2 shows it and makes a back tap
     * also call zhuxiao, and any other value, including the default 0, shows it with a plain
     * dismiss.
     */
    private int openType = 0;
    /**
     * Never read here except to pass it unchanged as the first argument of the listener callbacks.
     */
    private int loginType = 1;
    private RequestManager requestManager;
    private RealNameSingleListener realNameSingleListener;
    /**
     * Gates both listener callbacks, on the close icon and after a successful submission; false by
     * default.
     */
    private boolean isNeedCallback = false;
    /**
     * Created lazily by showTost and reused for every message this dialog shows.
     */
    private RyShowActionDialog tgShowActionDialog;

    /**
     * A null listener leaves the field null, and every callback site checks for null before
     * calling it.
     */
    public RyUserInfoRealNameDialog(Context context, RequestManager requestManager, RealNameSingleListener realNameSingleListener) {
        super(context);
        this.mContext = context;
        this.requestManager = requestManager;
        if (realNameSingleListener != null) {
            this.realNameSingleListener = realNameSingleListener;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getContext().setTheme(OutilTool.getIdByName("ry_style_dialog", "style", mContext.getPackageName(), mContext));
        rootView = View.inflate(mContext, OutilTool.getIdByName("ry_landport_user_info_realname_dialog", "layout", mContext.getPackageName(), mContext), null);
        setContentView(rootView);
        setCanceledOnTouchOutside(false);
        // initView must run first: initEvent attaches listeners to fields that initView assigns,
        // and the reverse order would throw a NullPointerException.
        initView();
        initEvent();
    }

    private void initView() {
        ivBack = rootView.findViewById(OutilTool.getIdByName("iv_back", "id", mContext.getPackageName(), mContext));
        ivClose = rootView.findViewById(OutilTool.getIdByName("iv_close", "id", mContext.getPackageName(), mContext));
        tvInterimMeasuresForOnlineGames = rootView.findViewById(OutilTool.getIdByName("tv_interim_measures_for_online_games", "id", mContext.getPackageName(), mContext));
        tvInterimMeasuresForOnlineGames.setText(Html.fromHtml("按照国家新闻出版署发布的<u>《关于防止未成年人沉迷网络游戏的通知》</u>实行网络游戏账号实名注册制度，请使用有效身份证进行实名认证再进入游戏。<br/><br/>*您的身份信息仅用于实名认证，我们不会将此信息用于其他任何场景"));

        etUserNme = rootView.findViewById(OutilTool.getIdByName("et_user_name", "id", mContext));
        etIDCard = rootView.findViewById(OutilTool.getIdByName("et_user_id_card", "id", mContext));
        btnSubmit = rootView.findViewById(OutilTool.getIdByName("btn_submit", "id", mContext));

        tvAccount = rootView.findViewById(OutilTool.getIdByName("tv_user_account", "id", mContext));
        llType = rootView.findViewById(OutilTool.getIdByName("ll_user_type", "id", mContext));

        // The login-state account wins when non-empty; otherwise the stored user info account is
        // used if non-empty, else account keeps its empty default.
        if (TextUtils.isEmpty(LoginInfomayi.zhognshangAccount)) {
            UserInfo userInfo = OutilTool.getUserInfo(mContext);
            if (!TextUtils.isEmpty(userInfo.getAccount())) {
                account = userInfo.getAccount();
            }
        } else {
            account = LoginInfomayi.zhognshangAccount;
        }

        tvAccount.setText(String.format("当前认证账号：%s", account));
        KeyboardUtils.setKeyboardOpen(etIDCard);

        KeyboardUtils.setKeyboardOpen(etUserNme);

        // The type list has a single entry, so the popup offers only one choice.
        List<String> strs = new ArrayList<>();
        strs.add("身份证");

        // Built from the top activity because RyUserTypeWindow casts its context to Activity to
        // read the display width.
        userTypeWindow = new RyUserTypeWindow(OutilTool.getTopActivityInstance(), strs);
        userTypeWindow.clickOutSideClose(true);
        // Both outcomes only dismiss the popup; the chosen item is not stored anywhere in this
        // dialog.
        userTypeWindow.setOnChageListListener(new RyUserTypeWindow.onPopListener() {
            @Override
            public void onSucess(View view, int position, String item) {
                userTypeWindow.dismiss();
            }

            @Override
            public void onFailed() {
                userTypeWindow.dismiss();
            }
        });

        userTypeWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // True when the isFullscreen property is "0" or absent, in which case the
                // immersive flags are reapplied to this dialog's window after the popup closes.
                boolean isFullscreen = "0".equals(OutilTool.readPropertites(mContext, OutilString.CONFIG_FILE).getProperty("isFullscreen", "0"));
                if (isFullscreen) {
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_FULLSCREEN);
                }
            }
        });
    }

    private void initEvent() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first; only with openType 2 does the back tap also call
                // zhuxiao.
                dismiss();
                if (openType == 2) {
                    //注销
                    ZSwanCore.getInstance().zhuxiao(mContext);
                }
            }
        });
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback here gets an empty Bundle, so unlike the success path it carries no
                // is_adult entry.
                close();
                if (isNeedCallback) {
                    if (realNameSingleListener != null) {
                        realNameSingleListener.onCallback_sucees(loginType, new Bundle());
                    }
                }
            }
        });
        tvInterimMeasuresForOnlineGames.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RyWebViewDialog dialog = new RyWebViewDialog(mContext);
                // Every query value is read from the login state at click time, so the page
                // receives whichever uid and token are current; osid is fixed at 1 and ac at
                // WalnMethod.
                String url = OutilString.WebViewUrl + "?uid=" + LoginInfomayi.zhognshangUid + "&token=" + LoginInfomayi.zhognshangToken + "&" + "aid=" + LoginInfomayi.getAid() + "&" + "cid=" + LoginInfomayi.channel + "&" + "pid=" + LoginInfomayi.plamId
                        + "&" + "pkid=" + LoginInfomayi.getPkid() + "&" + "did=" + new OutilInfo().getZsandroidid(mContext) + "&" + "gid=" + LoginInfomayi.gameId + "&" + "osid=1" + "&ac=WalnMethod";
                BaseZHwanCore.sendLog(url);
                dialog.setWebUrl(url, "网络游戏管理暂行办法");
                dialog.show();
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                realName();
            }
        });
    }

    /**
     * The name is checked before the ID number, so with both empty only the name prompt appears;
     * isEmpty does not trim, so whitespace-only input passes on to the request.
     */
    private void realName() {
        String userName = etUserNme.getText().toString();
        if (TextUtils.isEmpty(userName)) {
            showTost("请输入真实名字");
            return;
        }
        String idCard = etIDCard.getText().toString();
        if (TextUtils.isEmpty(idCard)) {
            showTost("请输入证件号码");
            return;
        }
        submitRealName(userName, idCard);
    }

    /**
     * Stores the three values read later by the close and back handlers, by setOptionVisibility
     * and by the success path; call it before show().
     */
    public void setNeedCallback(boolean isNeedCallback, int loginType, int openType) {
        this.isNeedCallback = isNeedCallback;
        this.loginType = loginType;
        this.openType = openType;
    }


    private void submitRealName(final String name, final String idcard) {
        try {
            requestManager.realname(name, idcard, false, new RequestCallBack() {
                @Override
                public void onRequestSuccess(String result) {
                    try {
                        JSONObject response = new JSONObject(result);
                        // A missing or non-boolean status gives false and takes the failure
                        // branch.
                        boolean status = response.optBoolean("status");
                        String message = "";
                        if (status) {
                            // When status is true, info must be a JSON object string; anything
                            // else throws and ends in the generic error toast.
                            JSONObject info = new JSONObject(response.optString("info"));
                            if (!TextUtils.isEmpty(info.optString("message"))) {
                                // A server message becomes a prefix followed by two spaces, e.g.
                                // "OK" yields "OK  你已认证为成年玩家".
                                message += info.optString("message") + "  ";
                            }
                            // Only is_adult equal to 1 counts as adult; a missing field reads as 0
                            // and takes the minor branch.
                            boolean isAdult = info.optInt("is_adult") == 1;
                            // One preferences file per uid, e.g. uid 42 gives "game_time_data_42";
                            // age_certification is written as 2 for adults and 1 for minors.
                            SharedPreferences sp = mContext.getSharedPreferences("game_time_data_" + LoginInfomayi.zhognshangUid, Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sp.edit();
                            if (isAdult) {
                                editor.putInt("age_certification", 2);
                                showTost(message + "你已认证为成年玩家");
                            } else {
                                // child_msg must also parse as a JSON object; if it does not, the
                                // exception skips editor.apply(), so none of this branch's values
                                // are saved.
                                JSONObject childMsg = new JSONObject(info.optString("child_msg"));
                                String alertTip = childMsg.optString("msg1");//防沉迷提示信息
                                int limitTime = childMsg.optInt("today_login_time");//今日可登录时间

                                editor.putString("game_time_limit_alert_message", alertTip);
                                editor.putInt("game_limit_time", limitTime);
                                editor.putInt("age_certification", 1);

                                //更新在线时长统计
                                GameTimeStatisticUtil.updateOnlineTime(mContext, LoginInfomayi.zhognshangUid, requestManager);
                                showTost(message + "你已认证为未成年玩家");
                            }
                            // Applied once after the branch, so the values written in either
                            // branch are saved together and only when parsing reached this point.
                            editor.apply();
                            // The listener is told before the delayed close, with is_adult in the
                            // Bundle.
                            if (isNeedCallback) {
                                if (realNameSingleListener != null) {
                                    Bundle b = new Bundle();
                                    b.putBoolean("is_adult", isAdult);
                                    realNameSingleListener.onCallback_sucees(loginType, b);
                                }
                            }
                            // The close is delayed 2000 ms so the result toast can be read first.
                            // It runs on a Timer thread, not the UI thread; the timer ends with it.
                            final Timer timer = new Timer();
                            TimerTask task = new TimerTask() {
                                public void run() {
                                    timer.cancel();
                                    close();
                                }
                            };
                            timer.schedule(task, 2000);
                            // The red dot on the float menu is refreshed only while that float
                            // view is showing.
                            if (FloatViewManager.getFloatManager(mContext).isShowing()) {
                                FloatMenuView.updateRedDot(LoginInfomayi.zhognshangUid, mContext);
                            }
                            requestManager.getUserAge(mContext, LoginInfomayi.zhognshangUid);
                        } else {
                            // On failure the server's info text is shown as the error message.
                            showTost(TextUtils.isEmpty(response.optString("info")) ? message : response.optString("info"));
                        }
                    } catch (Exception e) {
                        // Any JSON or parsing failure inside the success callback lands here.
                        showTost("返回错误");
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
            // This catch covers only exceptions thrown while issuing the request; errors inside
            // the callbacks are handled there.
            showTost("系统出错");
            e.printStackTrace();
        }
    }

    @Override
    public void show() {
        super.show();
        // Both fields are cleared on every show, so a reopened dialog never keeps earlier input.
        etIDCard.setText("");
        etUserNme.setText("");
        setOptionVisibility();
    }

    private void setOptionVisibility() {
        // Only openType decides the back icon; the close icon is hidden whatever the value.
        if (openType == 1) {
            ivBack.setVisibility(View.GONE);
        } else if (openType == 2) {
            ivBack.setVisibility(View.VISIBLE);
        } else {
            ivBack.setVisibility(View.VISIBLE);
        }
        ivClose.setVisibility(View.GONE);
    }

    public void showTost(String msg) {
        if (tgShowActionDialog == null) {
            tgShowActionDialog = new RyShowActionDialog(mContext);
        }
        // A message that arrives while the previous one is still showing is dropped, and the text
        // is set after show().
        if (!tgShowActionDialog.isShowing()) {
            tgShowActionDialog.show();
            tgShowActionDialog.setActionText(msg);
            tgShowActionDialog.setCancelable(false);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first press of back is consumed so it cannot dismiss the dialog; repeated presses go
        // to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


}
