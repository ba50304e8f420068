package com.bravaRa.view.com;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;

import com.lanvadex.means.OutilTool;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the SDK's own dialogs: a Dialog on the ry_style_dialog theme. dismiss() closes this
 * dialog only (back to the one under it); close() closes it together with every other SDK dialog
 * still open over the same activity, e.g. the user centre a sub-page was opened from; a message
 * (RyShowActionDialog) stays until its own button closes it.
 */
public class RyComDialog extends Dialog {

    /**
     * Holds the dialogs between onStart and onStop. It is touched only on the main thread.
     */
    private static final List<RyComDialog> openDialogs = new ArrayList<>();

    private final Context activity;

    public RyComDialog(Context context) {
        super(context, OutilTool.getIdByName("ry_style_dialog", "style", context.getPackageName(), context));
        // Unwraps the context so dialogs built on a wrapper of the same activity compare equal.
        activity = activityOf(context);
    }

    private static Context activityOf(Context context) {
        // Stops at the first Activity, or at a context that wraps nothing.
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context;
    }

    @Override
    protected void onStart() {
        super.onStart();
        openDialogs.add(this);
    }

    @Override
    protected void onStop() {
        // Removed on stop, so a dismissed dialog is never dismissed a second time by close().
        openDialogs.remove(this);
        super.onStop();
    }

    /** May be called from any thread. */
    public void close() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Iterates over a copy, because dismiss() stops each dialog and removes it from
                // openDialogs during the loop.
                for (RyComDialog dialog : new ArrayList<>(openDialogs)) {
                    // Matches the activity by reference; other activities' dialogs and messages
                    // stay open.
                    if (dialog.activity == activity && !(dialog instanceof RyShowActionDialog)) {
                        dialog.dismiss();
                    }
                }
                // Dismisses this dialog too, even if it never reached onStart.
                dismiss();
            }
        });
    }
}
