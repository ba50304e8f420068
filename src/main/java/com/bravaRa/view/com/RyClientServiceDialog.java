/*
 * Builds a customer-service dialog whose contact list is fetched from the server each time it is
 * shown. show() first lets the base dialog create its views through onCreate, which inflates the
 * layout by resource name and wires the click handlers. It then starts the request, recomputes the
 * account and login flags and sets which buttons are visible. The request callback clears the list
 * container and adds one spacer and one inflated row per contact, choosing an icon and a tap
 * action from the contact's label. Messages all go through one lazily created message dialog, and
 * the phone-binding and real-name dialogs are created once and reused.
 */
package com.bravaRa.view.com;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvadex.core.RequestCallBack;
import com.lanvadex.core.RequestManager;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.UserInfo;
import com.lanvadex.msdk.api.sdk.ZsPlatform;
import com.lanvadex.utils.SystemUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客服中心
 */
public class RyClientServiceDialog extends RyComDialog {

    /**
     * Context used for every resource-name lookup, every inflation and every activity launched
     * from this dialog.
     */
    private Context mContext;
    private View rootView;
    private LinearLayout llClientService;
    private ImageView ivFeedback;
    private ImageView ivBandingPhone;
    private ImageView ivBack;

    /**
     * Created on the first tap of the feedback button and reused afterwards; it is the dialog that
     * receives the injected requestManager.
     */
    private RyUserInfoRealNameDialog mRyUserInfoRealNameDialog;
    private RyBandingPhoneDialog mRyBandingPhoneDialog;

    /**
     * Set in show() when stored user info has a non-empty uid; it only decides whether the
     * phone-binding button is visible.
     */
    private boolean isHasAccount = false;
    private boolean isLoggedIn = false;
    /**
     * Injected manager, passed on to the real-name dialog; the contact request builds its own
     * instance instead.
     */
    private RequestManager requestManager;

    public RyClientServiceDialog(Context context, RequestManager requestManager) {
        super(context);
        mContext = context;
        this.requestManager = requestManager;
    }





    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style, layout and view ids are all looked up by name through OutilTool rather than
        // through generated R constants.
        getContext().setTheme(OutilTool.getIdByName("ry_style_dialog", "style", this.mContext.getPackageName(), this.mContext));
        rootView = View.inflate(mContext, OutilTool.getIdByName("ry_landport_client_service_center_dialog", "layout", mContext.getPackageName(), this.mContext), null);
        setContentView(rootView);
        // initView must run before initEvent, since the listeners are attached to the views it
        // finds.
        initView();
        initEvent();
    }

    private void initView() {
        llClientService = rootView.findViewById(OutilTool.getIdByName("ll_client_service", "id", mContext.getPackageName(), mContext));
        ivFeedback = rootView.findViewById(OutilTool.getIdByName("iv_client_service_feedback", "id", mContext.getPackageName(), mContext));
        ivBandingPhone = rootView.findViewById(OutilTool.getIdByName("iv_client_service_banding_phone", "id", mContext.getPackageName(), mContext));
        ivBack = rootView.findViewById(OutilTool.getIdByName("iv_back", "id", mContext.getPackageName(), mContext));
    }

    private void initEvent() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        ivBandingPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built lazily on the first tap and reused, and show() is skipped
                // while it is already on screen, so a double tap does not stack it.
                if (mRyBandingPhoneDialog == null) {
                    mRyBandingPhoneDialog = new RyBandingPhoneDialog(mContext);
                }
                if (mRyBandingPhoneDialog != null && !mRyBandingPhoneDialog.isShowing()) {
                    mRyBandingPhoneDialog.show();
                }
            }
        });

        ivFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isLoggedIn is only refreshed in show(), so this reflects the login state at the
                // moment the dialog was opened, not at click time.
                if (isLoggedIn) {
                    // Same lazy create-and-reuse pattern as the phone-binding dialog, with the
                    // injected requestManager passed in.
                    if (mRyUserInfoRealNameDialog == null) {
                        mRyUserInfoRealNameDialog = new RyUserInfoRealNameDialog(mContext, requestManager, null);
                    }
                    if (!mRyUserInfoRealNameDialog.isShowing()) {
                        mRyUserInfoRealNameDialog.show();
                    }
                } else {
                    showTost("请先登录账号再实名认证");
                }
                // Runs in both branches, so this dialog closes whether the real-name dialog opened
                // or only the login prompt was shown.
                dismiss();
            }
        });
    }


    @Override
    public void show() {
        // super.show() goes first because the base Dialog runs onCreate on its first show; before
        // that, the views used below are still null.
        super.show();
        // Runs on every show, so the contact list is refreshed each time the dialog reopens.
        getClientServiceInfo();
        UserInfo userInfo = OutilTool.getUserInfo(mContext);
        isHasAccount = userInfo != null && !TextUtils.isEmpty(userInfo.getUid());

        // INVISIBLE keeps the button's space in the layout, while the feedback button below uses
        // GONE and collapses it.
        ivBandingPhone.setVisibility(isHasAccount ? View.VISIBLE : View.INVISIBLE);

        // Logged in means the static token is non-empty; the feedback click handler reads this
        // flag.
        isLoggedIn = !TextUtils.isEmpty(LoginInfomayi.zhognshangToken);

        // 是否显示实名制反馈
        boolean isShowRealName = "1".equals(ZsPlatform.init.getplatform())
                || ("9".equals(ZsPlatform.init.getplatform()) && BaseZHwanCore.isSwitch);
        // Visible when the platform value is "1", or when it is "9" and BaseZHwanCore.isSwitch is
        // true; any other combination hides it and frees its space.
        ivFeedback.setVisibility(isShowRealName ? View.VISIBLE : View.GONE);
    }

    /**
     * 获取客服联系方式
     */
    private void getClientServiceInfo() {
        // A fresh RequestManager is built here and shadows the field, so the injected instance is
        // not used for this request.
        RequestManager requestManager = new RequestManager(mContext);
        requestManager.getFloatKefuInfo("all", new RequestCallBack() {
            @Override
            public void onRequestSuccess(String result) {
                try {
                    JSONObject jobj = new JSONObject(result);
                    // optBoolean yields false when status is absent or not a boolean, which takes
                    // the failure path.
                    boolean isSuccess = jobj.optBoolean("status");
                    if (isSuccess) {
                        // The response is parsed a second time here; the info object supplies both
                        // the row count and the data array.
                        JSONObject infoJSONObject = new JSONObject(result).optJSONObject("info");
                        int count = infoJSONObject.optInt("count");
                        JSONArray data = infoJSONObject.optJSONArray("data");
                        // Clearing before adding keeps rows from piling up when the dialog is
                        // shown again and a second response arrives.
                        llClientService.removeAllViews();
                        // The loop follows count rather than the array length. If count exceeds
                        // the array size, getString throws JSONException, which is caught below
                        // and reported with the failure message, and the rows already added stay
                        // in place.
                        for (int i = 0; i < count; i++) {
                            // Each element is read as a string and reparsed, so it may be stored
                            // either as a nested object or as a JSON string; a missing contact_way
                            // or number key also throws into the catch below.
                            JSONObject contact = new JSONObject(data.getString(i));
                            String contact_way = contact.getString("contact_way");
                            String number = contact.getString("number");
                            // Entries with an empty number are skipped, and no spacer is added for
                            // them.
                            if(TextUtils.isEmpty(number)) {
                                continue;
                            }

                            // Trace: the label "客服热线" gives includeIndex 3, so clickType 4 and the
                            // phone icon, and a tap dials the number. An unknown or empty label
                            // keeps includeIndex -1, clickType 0 and the phone icon, and a tap
                            // copies.
                            int clickType = 0;//0、1、3复制、2跳转qq、4拨打电话、5跳转其他地址
                            String iconName = "ry_ic_client_service_phone";
                            int includeIndex = -1;
                            if (!TextUtils.isEmpty(contact_way)) {
                                // The label is first mapped to includeIndex and only then to
                                // clickType and icon, so the two switches must change together.
                                switch (contact_way) {
                                    case "新版本QQ":
                                        includeIndex = 4;
                                        break;
                                    case "客服QQ":
                                        includeIndex = 1;
                                        break;
                                    case "客服热线":
                                        includeIndex = 3;
                                        break;
                                    case "公众号":
                                        includeIndex = 2;
                                        break;
                                    case "客服邮箱":
                                        includeIndex = 0;
                                        break;
                                    default:
                                        break;
                                }
                                // Email (clickType 1) and official account (clickType 3) fall into
                                // the copy branch of the tap handler, just like the default 0.
                                switch (includeIndex){
                                    case 0:
                                        clickType = 1;
                                        iconName = "ry_ic_client_service_email";
                                        break;
                                    case 1:
                                        clickType = 2;
                                        iconName = "ry_ic_client_service_qq";
                                        break;
                                    case 2:
                                        clickType = 3;
                                        iconName = "ry_ic_client_service_wx";
                                        break;
                                    case 3:
                                        clickType = 4;
                                        iconName = "ry_ic_client_service_phone";
                                        break;
                                    case 4:
                                        clickType = 5;
                                        iconName = "ry_ic_client_service_qq";
                                        break;
                                    default:
                                        break;
                                }
                            }

                            View item = View.inflate(mContext, OutilTool.getIdByName("ry_landport_client_service_center_dialog_item", "layout", mContext.getPackageName(), mContext), null);
                            ImageView ivIcon = item.findViewById(OutilTool.getIdByName("iv_client_service", "id", mContext.getPackageName(), mContext));
                            TextView tvTitle = item.findViewById(OutilTool.getIdByName("tv_client_service_title", "id", mContext.getPackageName(), mContext));
                            TextView tvContent = item.findViewById(OutilTool.getIdByName("tv_client_service", "id", mContext.getPackageName(), mContext));
                            TextView tvCopy = item.findViewById(OutilTool.getIdByName("tv_client_service_copy", "id", mContext.getPackageName(), mContext));

                            int icon = OutilTool.getIdByName(iconName, "drawable", mContext.getPackageName(), mContext);
                            ivIcon.setImageResource(icon);

                            contact_way = TextUtils.isEmpty(contact_way) ? "" : contact_way;
                            tvTitle.setText(contact_way);

                            // For includeIndex 4 the row shows fixed text and a changed action
                            // label, because its number is opened as a link rather than displayed;
                            // every other row shows the raw number.
                            if (includeIndex == 4) {
                                tvCopy.setText("跳转");
                                tvContent.setText("联系客服");
                            } else {
                                tvContent.setText(number);
                            }


                            // clickType is copied into an effectively final local so the anonymous
                            // listener can capture it.
                            int finalClickType = clickType;
                            tvCopy.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (finalClickType == 2) {
                                        SystemUtils.openQQ(mContext, number);
                                    }else if (finalClickType == 4) {
                                        SystemUtils.openCallPhone(mContext, number);
                                    } else if (finalClickType == 5) {
                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_VIEW);
                                        // The number string is used directly as the URI for an
                                        // ACTION_VIEW intent.
                                        Uri content_url = Uri.parse(number);
                                        intent.setData(content_url);
                                        mContext.startActivity(intent);
                                    } else {
                                        SystemUtils.copyTextToBoard(mContext, number);
                                    }

                                }
                            });

                            // An empty TextView serves as a spacer 12 to 13 pixels tall, placed
                            // above each row.
                            TextView tvLine = new TextView(mContext);
                            tvLine.setMinHeight(12);
                            tvLine.setMaxHeight(13);
                            llClientService.addView(tvLine);
                            llClientService.addView(item);
                        }

                    } else {
                        // A false status and a thrown JSONException both end in the same failure
                        // message.
                        showTost("获取失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showTost("获取失败");
                }
            }

            @Override
            public void onRequestError(String error) {
                // The error and timeout callbacks only show a message and leave the current list
                // unchanged.
                showTost("网络错误");
            }

            @Override
            public void onRequestTimeout(String error) {
                showTost("网络超时");
            }
        }, false);
    }

    /**
     * Lazily created message dialog shared by every message this dialog shows.
     */
    private RyShowActionDialog tgShowActionDialog;
    private void showTost(String show) {
        if (tgShowActionDialog == null) {
            tgShowActionDialog = new RyShowActionDialog(mContext);
        }
        // While a message is already showing, a new one is dropped rather than replacing the text;
        // the text is set after show(), and the dialog is made non-cancelable.
        if (!tgShowActionDialog.isShowing()) {
            tgShowActionDialog.show();
            tgShowActionDialog.setActionText(show);
            tgShowActionDialog.setCancelable(false);
        }
    }

}
