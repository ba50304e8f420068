/*
 * Shows a full-screen page with a title and a close icon, all built in onCreate from the url and
 * title given to setWebUrl. The close icon dismisses this dialog only.
 */
package com.bravaRa.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.bravaRa.view.com.RyComDialog;
import com.lanvadex.means.OutilTool;

/**
 * A web page under a title with a close button. Closing dismisses the dialog, so the opener
 * learns of it through setOnDismissListener.
 */
public class RyWebViewDialog extends RyComDialog {

    private String url;
    private String title;

    public RyWebViewDialog(Context context) {
        super(context);
    }

    /**
     * Must be called before the first show(), since onCreate reads both fields only once.
     */
    public void setWebUrl(String url, String title) {
        this.url = url;
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        View view = View.inflate(context, OutilTool.getIdByName("ry_webview_layout", "layout", context), null);
        setContentView(view);
        // The window is made full screen after its content has been set.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        TextView tvTitle = view.findViewById(OutilTool.getIdByName("tv_title", "id", context));
        tvTitle.setText(title);
        view.findViewById(OutilTool.getIdByName("iv_close", "id", context)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        WebView webView = view.findViewById(OutilTool.getIdByName("zspaywebView", "id", context));
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps the page and its links inside this WebView, with JavaScript
        // turned on.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }
}
