/*
 * Builds a dialog with a WebView above a close button, inside a task posted to the main looper.
 * show therefore returns at once, and the dialog appears when that looper runs the task. The
 * window is sized as shares of the screen after it is shown. The listener's onClose runs from the
 * dismiss listener, however the dialog is closed.
 */
package com.android.me.tool;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * A dialog taking fWidth x fHeight of the screen (shares, 0-1) that shows the page configinfo,
 * with one close button labelled btns; onClose is called when it closes.
 */
public class WebDialog {

    public interface OnCloseListener {
        void onClose();
    }

    public static void show(final Context ctx, final float fWidth, final float fHeight, final String configinfo,
                            final String btns, final OnCloseListener listener) {
        // Unity calls in from its own thread; the dialog is built on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                final Dialog dialog = new Dialog(ctx);
                // The no-title feature has to be requested before setContentView.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                LinearLayout layout = new LinearLayout(ctx);
                layout.setOrientation(LinearLayout.VERTICAL);
                WebView webView = new WebView(ctx);
                webView.getSettings().setJavaScriptEnabled(true);
                // A plain WebViewClient keeps followed links inside this WebView.
                webView.setWebViewClient(new WebViewClient());
                webView.loadUrl(configinfo);
                // Height 0 with weight 1 gives the WebView all the height left above the button.
                layout.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
                Button close = new Button(ctx);
                // A null or empty label falls back to the default close text.
                close.setText(TextUtils.isEmpty(btns) ? "关闭" : btns);
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                layout.addView(close, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                dialog.setContentView(layout);

                // Fires on the button, the back key or any dismiss call. A null listener is
                // skipped.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        if (listener != null) {
                            listener.onClose();
                        }
                    }
                });
                dialog.show();
                DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
                // The window is sized after show, and the casts truncate. For example, a 1080 x
                // 1920 screen with shares 0.8 and 0.6 gives 864 x 1152.
                dialog.getWindow().setLayout((int) (dm.widthPixels * fWidth), (int) (dm.heightPixels * fHeight));
            }
        });
    }
}
