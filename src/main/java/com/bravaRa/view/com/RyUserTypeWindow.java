/*
 * A PopupWindow as wide as the display that lists strings in a ListView and reports the tapped
 * item's position and text to an onPopListener. The constructor does all setup and casts its
 * Context to Activity, so callers must pass an Activity. Taps on the content view dismiss it only
 * after setClickDismiss() has installed that listener, and only while clickOutSideClose is true.
 */
package com.bravaRa.view.com;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lanvadex.means.OutilString;
import com.lanvadex.means.OutilTool;

import java.util.List;

public class RyUserTypeWindow extends PopupWindow {
    private View view;
    private Context context;
    private onPopListener onPopListener;
    private ArrayAdapter arrayAdapter;
    private ListView lv;
    private List<String> strs;
    /**
     * Read at tap time inside the setClickDismiss listener, so changing it later still takes
     * effect.
     */
    private boolean clickOutSideClose = true;

    public RyUserTypeWindow(Context context, final List<String> strs) {
        super(context);
        this.context = context;
        this.strs = strs;
        view = View.inflate(context, OutilTool.getIdByName("ry_select_account_popup_dialog", "layout", context.getPackageName(), this.context), null);
        int width = ((Activity) this.context).getWindowManager().getDefaultDisplay().getWidth();

        // The immersive flags apply when the isFullscreen property is "0" or absent, matching the
        // check in the real-name dialog.
        boolean isFullscreen = "0".equals(OutilTool.readPropertites(context, OutilString.CONFIG_FILE).getProperty("isFullscreen", "0"));
        if (isFullscreen) {
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
        setContentView(view);
        System.out.println(width);
        setWidth(width);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable plus outside-touchable, together with the non-null background set below, let a
        // touch outside the popup close it.
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setAnimationStyle(OutilTool.getIdByName("ry_AnimationPreview", "style", context.getPackageName(), this.context));
        lv = view.findViewById(OutilTool.getIdByName("listaccuont", "id", context.getPackageName(), this.context));
        // 设置显示内容
        arrayAdapter = new ArrayAdapter(this.context, OutilTool.getIdByName("ry_item_simple_list", "layout", context), strs);
        lv.setAdapter(arrayAdapter);
        arrayAdapter.notifyDataSetChanged();
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no listener set, a tap is ignored and the popup stays open.
                if (onPopListener != null) {

                    // position indexes the same list the adapter displays, so the item text
                    // matches the tapped row.
                    onPopListener.onSucess(view, position, strs.get(position));

                }
            }
        });

    }

    public void clickOutSideClose(boolean clickOutSideClose) {
        this.clickOutSideClose = clickOutSideClose;
    }

    public void setClickDismiss() {
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (clickOutSideClose) {
                    RyUserTypeWindow.this.dismiss();
                }
            }
        });
    }

    public View getView() {
        return view;
    }

    public void setOnChageListListener(onPopListener onPopListener) {
        this.onPopListener = onPopListener;
    }

    /**
     * onSucess reports a row tap; onFailed is part of the contract but is not called by this
     * class.
     */
    public interface onPopListener {
        public void onSucess(View view, int position, String item);

        public void onFailed();
    }
}
