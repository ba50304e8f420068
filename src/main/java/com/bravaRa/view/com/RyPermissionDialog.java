/*
 * Shows a dialog that cannot be cancelled and holds caller-supplied permission text, and closes it
 * when the underlined "continue" text is tapped. onCreate inflates the layout and sets the text
 * box height from the screen shape, then wires the tap. show fills in the text afterwards. Tapping
 * continue first calls the optional listener and then dismisses the dialog.
 */
package com.bravaRa.view.com;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.BaseZHwanCore;

public class RyPermissionDialog extends RyComDialog {

    private View rootView;
    private TextView tvSubmit;
    private Context mContext;
    private String permissionText;
    private RyPermissionListener listener;
    private TextView tvText;
    private RelativeLayout rlPer;

    public RyPermissionDialog(Context context, String permissionText,RyPermissionListener listener) {
        super(context);
        mContext=context;
        this.permissionText=permissionText;
        this.listener=listener;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getContext().setTheme(OutilTool.getIdByName("ry_style_dialog","style",mContext.getPackageName(),mContext));
        // rootView is assigned in this same call, and initView then looks up every child view in
        // it, so this line must run before initView.
        setContentView(rootView = View.inflate(mContext, OutilTool.getIdByName("ry_landport_permission_dialog", "layout",mContext.getPackageName(),mContext), null));
        initView();
        initEvent();

        // Back presses and outside taps do not close the dialog, so the continue tap is the only
        // way the user can close it.
        setCancelable(false);


    }


    private void initView() {
        tvSubmit = rootView.findViewById(OutilTool.getIdByName("tv_continue", "id", mContext));
        tvText = rootView.findViewById(OutilTool.getIdByName("tv_text", "id", mContext));
        rlPer = rootView.findViewById(OutilTool.getIdByName("rl_permission", "id", mContext));
        // The context must be an Activity, because it is cast here to read the display size.
        WindowManager wm = ((Activity) mContext).getWindowManager();
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        int dialogHeight = height / 5;
        BaseZHwanCore.sendLog(width + "----" + height);
        // Landscape uses a larger share of the height. For example, 2340x1080 gives 1080 / 2.5 =
        // 432 px, and 1080x2340 in portrait gives 2340 / 5 = 468 px.
        if (width > height) {
            dialogHeight = (int) (height / 2.5);
        } else {
            dialogHeight = height / 5;
        }
        ViewGroup.LayoutParams layoutParams = rlPer.getLayoutParams();
        layoutParams.height = dialogHeight;
        // Lets long permission text scroll inside the fixed-height box.
        tvText.setMovementMethod(ScrollingMovementMethod.getInstance());
        tvSubmit.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

    }

    private void initEvent() {
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener may be null. The dialog is dismissed either way.
                if (listener != null) {
                    listener.onClick(v);
                }
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // tvText exists only after onCreate, which runs inside the first super.show(), so the text
        // is set after that call.
        tvText.setText(permissionText);

    }





    /**
     * 点击监听
     */
    public interface RyPermissionListener {
        void onClick(View view);
    }


}
