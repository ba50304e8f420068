/*
 * Shows the current user's message list. Each time it is shown it reloads the list from the
 * server. The adapter is bound to the shared objects list, and show refills that list from the
 * "info" array before refreshing the view. Tapping a message opens a web dialog with the user's
 * query parameters and reports the message as read. On success the parent user-center dialog
 * refreshes its unread count.
 */
package com.bravaRa.view.com;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvadex.core.RequestCallBack;
import com.lanvadex.core.RequestManager;
import com.lanvadex.means.OutilInfo;
import com.lanvadex.means.OutilString;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.api.InitBeanmayi;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.listener.TgPlatFormListener;
import com.bravaRa.view.RyWebViewDialog;
import com.bravaRa.view.com.adapter.CommonAdapter;
import com.bravaRa.view.com.adapter.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RyUserCenterMsgDialog extends RyComDialog {
    private ImageView ivBack;
    private ImageView ivClose;
    private ListView lvMsg;
    private CommonAdapter msgAdapter;
    private Context mContext;
    private View rootView;
    private RequestManager requestManager;
    private TgPlatFormListener loginlistener;
    private InitBeanmayi init;

    private RyUserCenterDialog userCenterDialog;

    private TextView tvEmpty;
    /**
     * The adapter's backing list. show clears and refills it, and item clicks read message ids
     * from it by position.
     */
    List<JSONObject> objects = new ArrayList<JSONObject>();

    public RyUserCenterMsgDialog(Context context, RequestManager requestManager,TgPlatFormListener loginlistener,InitBeanmayi init,RyUserCenterDialog userCenterDialog) {
        super(context);
        mContext = context;
        this.requestManager = requestManager;
        this.loginlistener = loginlistener;
        this.init = init;
        this.userCenterDialog = userCenterDialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getContext().setTheme(OutilTool.getIdByName("ry_style_dialog","style",mContext));
        setContentView(rootView = View.inflate(mContext, OutilTool
                .getIdByName("ry_user_center_msg_dialog", "layout",mContext), null));
        initView();
        initEvent();

    }

    private void initView() {
        ivBack = rootView.findViewById(OutilTool.getIdByName("iv_back", "id", mContext));
        ivClose = rootView.findViewById(OutilTool.getIdByName("iv_close", "id", mContext));
        lvMsg = rootView.findViewById(OutilTool.getIdByName("list_msg", "id", mContext));
        tvEmpty = rootView.findViewById(OutilTool.getIdByName("tv_empty_msg", "id", mContext));
        // Each row always shows the unread icon. A missing title or time shows as an empty string,
        // because optString returns "" for absent keys.
        msgAdapter = new CommonAdapter<JSONObject>(mContext, objects, OutilTool.getIdByName("ry_item_user_center_msg", "layout", mContext)) {
            @Override
            public void convert(ViewHolder helper, JSONObject item) {
                helper.setImageResource(OutilTool.getIdByName("iv_msg_list_icon", "id", mContext),OutilTool.getIdByName("ry_ic_msg_logo_unread", "drawable", mContext));
                helper.setText(OutilTool.getIdByName("tv_msg_list_title", "id", mContext), item.optString("title"));
                helper.setText(OutilTool.getIdByName("tv_msg_list_time", "id", mContext), item.optString("time"));
            }
        };
        lvMsg.setAdapter(msgAdapter);
    }

    private void initEvent() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back dismisses only this dialog, while the close button calls close().
                dismiss();
            }
        });
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        });
        lvMsg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RyWebViewDialog dialog = new RyWebViewDialog(mContext);
                // The web URL query carries the login uid and token, the ad, channel, platform,
                // package and game ids, the device id from OutilInfo, and fixed osid=1 and ac=Weal
                // values.
                String userUrl = OutilString.WebViewUrl
                        + "?uid="
                        + LoginInfomayi.zhognshangUid
                        + "&token="
                        + LoginInfomayi.zhognshangToken
                        + "&aid="
                        + init.getAdid()
                        + "&cid="
                        + init.getchannel()
                        + "&pid="
                        + init.getplatform()
                        + "&pkid="
                        + init.getPkid()
                        + "&did="+new OutilInfo().getZsandroidid(mContext)
                        + "&gid="
                        + init.getGameid() + "&osid=1&ac=Weal";
                dialog.setWebUrl(userUrl, "消息详情");
                dialog.show();
                // The message id is taken from the same position in objects that the adapter
                // displays. Errors and timeouts are ignored, so the unread count is refreshed only
                // after the server confirms.
                requestManager.readMessage(objects.get(position).optString("id"), new RequestCallBack() {
                    @Override
                    public void onRequestSuccess(String result) {
                        userCenterDialog.upDateUnreadCount();
                    }

                    @Override
                    public void onRequestError(String result) {
                    }

                    @Override
                    public void onRequestTimeout(String result) {
                    }
                });
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // The list is requested on every show, not once in onCreate, so reopening the dialog shows
        // fresh messages.
        requestManager.getMessageList(new RequestCallBack() {
            @Override
            public void onRequestSuccess(String result) {
                try {
                    // A missing or non-array "info" gives null, so the loop adds nothing and
                    // setMsg shows the empty label.
                    JSONArray list = new JSONObject(result).optJSONArray("info");
                    // The list is cleared before refilling, so repeated shows do not append
                    // duplicates.
                    objects.clear();
                    for (int i = 0; list != null && i < list.length(); i++) {
                        objects.add(list.getJSONObject(i));
                    }
                    setMsg();
                } catch (JSONException e) {
                    // If parsing fails partway, setMsg is skipped and the list view is not
                    // notified, so the previous visibility stays in place.
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestError(String result) {
            }

            @Override
            public void onRequestTimeout(String result) {
            }
        });


    }

    private void setMsg() {
        // An empty result hides the list and shows the empty label. Otherwise the list is shown
        // and the adapter is told that its data changed.
        if (objects.size()==0){
            lvMsg.setVisibility(View.GONE);
            tvEmpty.setVisibility(View.VISIBLE);
        }else {
            lvMsg.setVisibility(View.VISIBLE);
            tvEmpty.setVisibility(View.GONE);
            msgAdapter.notifyDataSetChanged();
        }
    }


}
