/*
 * A full-window wait dialog that inflates the ry_wait_progress_dialog layout under the ry_Mdialog
 * theme. Callers show and dismiss it through the inherited dialog methods.
 */
package com.bravaRa.view.com;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.lanvadex.means.OutilTool;

/**
 * 等待进度小窗口
 */
public class RyWaitProgressDialog extends RyComDialog {

    private CharSequence mMessage;

    private Context context;

    public RyWaitProgressDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        getWindow().setAttributes(params);
        super.onCreate(savedInstanceState);
        getContext().setTheme(OutilTool.getIdByName("ry_Mdialog", "style", context.getPackageName(), this.context));
        View view = ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(OutilTool.getIdByName("ry_wait_progress_dialog", "layout", context.getPackageName(), this.context), null);

        // MATCH_PARENT in both directions makes the progress layout fill the dialog window rather
        // than wrap its content.
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
