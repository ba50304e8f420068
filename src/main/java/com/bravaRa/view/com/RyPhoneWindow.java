/*
 * Shows a popup list of saved accounts that is as wide as the screen and tall enough for three
 * rows. PhoneListAdapter supplies the rows. Its result callback resizes the list and passes the
 * chosen phone, token and temporary flag, or a failure, to the OnPopListener. The list height is
 * recomputed after construction and after each adapter callback, so it can follow changes in the
 * row count.
 */
package com.bravaRa.view.com;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lanvadex.means.OutilString;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.api.PhoneListAdapter;
import com.lanvadex.msdk.api.UserInfoBean;
import com.lanvadex.msdk.api.listener.ZSResultListener;

import java.util.List;

public class RyPhoneWindow extends PopupWindow {

    private boolean mClickOutSideClose = true;
    ListView mListView;
    Context mContext;
    List<UserInfoBean> mPhoneList;
    PhoneListAdapter mAdapter;


    public RyPhoneWindow(final Context context, List<UserInfoBean> list) {
        super(context);
        mContext = context;
        mPhoneList = list;
        View view = View.inflate(context, OutilTool.getIdByName("ry_select_account_popup_dialog", "layout", context.getPackageName(), context), null);

        // The context must be an Activity. The popup width is set to the full display width.
        int width = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
        // When the config property isFullscreen is "0" or missing, the content view is given
        // immersive full-screen flags.
        if("0".equals(OutilTool.readPropertites(context, OutilString.CONFIG_FILE).getProperty("isFullscreen","0"))){
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
        setContentView(view);
        System.out.println(width);
        setWidth(width);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setAnimationStyle(OutilTool.getIdByName("ry_AnimationPreview", "style", context.getPackageName(), context));
        mListView = view.findViewById(OutilTool.getIdByName("listaccuont", "id", context.getPackageName(), context));
        // The callback reads onPopListener when it fires, so setOnPopListener must be called
        // before the user acts on a row.
        mAdapter = new PhoneListAdapter(context, this, ((Activity) context).getLayoutInflater(), list, new ZSResultListener() {
            @Override
            public void onSuccess(Bundle b) {
                String phone = b.getString("phone");
                String token = b.getString("token");
                // A missing "istemp" entry reads as false, and missing "phone" or "token" entries
                // read as null.
                boolean istemp = b.getBoolean("istemp");
                setListViewHeightBasedOnChildren(mListView,mAdapter);
                onPopListener.onSuccess(phone, token, istemp);

            }

            @Override
            public void onFailture(String msg) {
                setListViewHeightBasedOnChildren(mListView,mAdapter);
                onPopListener.onFailure();
            }
        });
        mListView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        setListViewHeightBasedOnChildren(mListView,mAdapter);
    }

    /**
     * One flag controls both outside-touch dismissal and focus, so turning it off disables both.
     */
    public void clickOutSideClose(boolean mClickOutSideClose) {
        this.mClickOutSideClose = mClickOutSideClose;
        setOutsideTouchable(mClickOutSideClose);
        setFocusable(mClickOutSideClose);
    }


    /**
     * Sets the ListView height to the total height of at most the first three rows plus their
     * dividers, minus 1 px per row. Rows come from the given adapter, but the count comes from the
     * ListView's own adapter, and nothing happens until an adapter is set. For example, rows of
     * 100 px with 2 px dividers give 3 x 101 = 303 px, whether there are 3 or 8 rows.
     */
    public void setListViewHeightBasedOnChildren(ListView listView, PhoneListAdapter adapter) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = adapter.getView(i, null, listView);
            // measure(0, 0) passes unspecified size specs, so each row reports its natural size.
            listItem.measure(0, 0); // 计算子项View 的宽高
            // Every row is still built and measured, but only the first three count toward the
            // height.
            if (i<3){
                totalHeight += listItem.getMeasuredHeight()+listView.getDividerHeight()-1; // 统计前三个子项的总高度
            }
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight;
        listView.setLayoutParams(params);
    }



    public void setOnPopListener(OnPopListener onPopListener) {
        this.onPopListener = onPopListener;
    }

    private OnPopListener onPopListener;


    public interface OnPopListener {
        void onSuccess(String phone, String token, boolean istemp);

        void onFailure();
    }
}
