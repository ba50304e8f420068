/*
 * Shows a single message with an OK button that dismisses it. RyComDialog.close() leaves this kind
 * of dialog open, so only the button or an explicit dismiss closes it.
 */
package com.bravaRa.view.com;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanvadex.means.OutilTool;

/**
 * A message with an OK button that closes it. The text is set after show().
 */
public class RyShowActionDialog extends RyComDialog {

    private TextView tvAction;

    public RyShowActionDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        View view = View.inflate(context, OutilTool.getIdByName("ry_landport_show_action_dialog", "layout", context), null);
        setContentView(view);
        tvAction = view.findViewById(OutilTool.getIdByName("action_text", "id", context));
        view.findViewById(OutilTool.getIdByName("action_one_dailog_action_btn_confirm", "id", context)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Call this only after the first show(), because tvAction is assigned in onCreate, which
     * show() runs.
     */
    public void setActionText(String text) {
        tvAction.setText(text);
    }
}
