/*
 * Shows a web page in a dialog that covers part of the screen, and exposes a JavaScript bridge
 * named "android" through which the page can close the dialog, store anti-addiction results, set
 * the age, trigger zhuxiao, open other dialogs and record conversion events. The constructor
 * stores the URL and the cancelable flag; onCreate sizes the window by orientation, configures the
 * WebView and loads the URL. Both close icons go through onClick, which honours cancelable and
 * otherwise asks before quitting. The page sets cancelable to true through
 * updateAntiAddictionInfo. On load or SSL errors the page is reloaded on the DomainConfig fallback
 * domains in turn, tracked by retryDomainIndex.
 */
package com.bravaRa.view.com;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.lanvadex.core.RequestManager;
import com.lanvadex.means.OutilString;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.ZSwanCore;
import com.lanvadex.msdk.api.ConversionMonitor;
import com.lanvadex.msdk.api.DomainConfig;
import com.lanvadex.msdk.api.GameTimeStatisticUtil;
import com.lanvadex.msdk.api.LoginInfomayi;

/**
 * 半屏网页弹窗
 */
public class RyHalfScreenWebDialog extends RYDialog implements View.OnClickListener {

    /**
     * Handles both close icons; while cancelable is false, the dialog stays open and a confirm
     * dialog offers either returning to the page or quitting through zhuxiao.
     */
    @Override
    public void onClick(View v) {
        Log.e("zssdk", "Cancelable: " + cancelable);
        if (cancelable) {
            if (closeListener == null) {
                dismiss();
            } else {
                closeListener.onClick(v);
            }
        } else {
            // 未完成实名认证，提示是否退出
            RyAlertDialog ryAlertDialog = new RyAlertDialog(getContext());
            ryAlertDialog.setMessage("根据国家规定，完成充值或继续游戏需要先实名；为保证您的游戏体验，请尽快完成实名认证。");
            ryAlertDialog.setPositiveButton("返回认证", null);
            // Closes the alert first, then this dialog, and only then calls zhuxiao, so no dialog
            // is left over.
            ryAlertDialog.setNegativeButton("残忍退出", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ryAlertDialog.dismiss();
                    RyHalfScreenWebDialog.this.close();
                    ZSwanCore.getInstance().zhuxiao(getContext());
                }
            });
            ryAlertDialog.show();
        }
    }

    class WebScriptInterface {
        @JavascriptInterface
        public void dismissDialog() {
            BaseZHwanCore.sendLog("H5 调用 dismiss()");
            close();
        }

        @Deprecated
        @JavascriptInterface
        public void realNameCertify() {
            BaseZHwanCore.sendLog("H5 请求打开实名认证窗口");
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    new RyUserInfoRealNameDialog(getContext(), requestManager, null).show();
                }
            });
        }
        /**
         * Writes to the same "game_time_data_<uid>" file that RyGameTimeLimitDialog reads: adults
         * get age_certification 2; minors get 1 plus the alert message and the limit time, and
         * online-time statistics are refreshed for LoginInfomayi.zhognshangUid. The file is keyed
         * by the uid argument, not that field.
         */
        @JavascriptInterface
        public void updateAntiAddictionInfo(String uid, boolean isAdult, String gameTimeLimitAlertMsg, int gameLimitTime) {
            BaseZHwanCore.sendLog("更新防沉迷信息：uid="+uid+", isAdult=" + isAdult + ", gameTimeLimitAlertMsg=" + gameTimeLimitAlertMsg + ", gameLimitTime=" + gameLimitTime);

            // 完成实名认证，弹窗可关闭
            cancelable = true;

            Context context = getContext();
            SharedPreferences sp = context.getSharedPreferences("game_time_data_" + uid, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();

            // 是否成年
            if (isAdult) {
                editor.putInt("age_certification", 2);
            } else {
                editor.putString("game_time_limit_alert_message", gameTimeLimitAlertMsg);
                editor.putInt("game_limit_time", gameLimitTime);
                editor.putInt("age_certification", 1);

                // 未成年用户，更新在线时长统计
                GameTimeStatisticUtil.updateOnlineTime(getContext(), LoginInfomayi.zhognshangUid, requestManager);
            }

            //移除充值但未实名的标记
            editor.putBoolean("pay_but_not_certification", false);

            // apply() writes to disk asynchronously, but readers of the same preferences in this
            // process see the new values at once.
            editor.apply();

            // 业务类型置空
            GameTimeStatisticUtil.antiAddictionPayType = 0;
        }

        @JavascriptInterface
        public void setUserAge(int age) {
            BaseZHwanCore.sendLog("更新用户年龄信息：" + age + "岁");
            // Stored in a static field on LoginInfomayi, so the age is shared process-wide rather
            // than kept in this dialog.
            LoginInfomayi.age = age;
        }

        @JavascriptInterface
        public void logout() {
            BaseZHwanCore.sendLog("H5 调用切换账号");
            // zhuxiao runs before close(), both on the main thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ZSwanCore.getInstance().zhuxiao(getContext());
                    close();
                }
            });
        }

        @Deprecated
        @JavascriptInterface
        public void bindPhone() {
            BaseZHwanCore.sendLog("H5 请求打开手机绑定窗口");
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    new RyBandingPhoneDialog(getContext()).show();
                }
            });
        }

        @JavascriptInterface
        public void setConversionEvent(String uid, int event) {
            // Passes the page-supplied uid and event code straight to ConversionMonitor with no
            // checks.
            ConversionMonitor.INSTANCE.recordEvent(getContext(), uid, event);
        }
    }

    ImageView ivDialogDismissLandscape;
    ImageView ivDialogDismissPortrait;
    WebView webView;
    String url;
    /**
     * Separate from Dialog.setCancelable(false) in onCreate, which always blocks the back key;
     * this flag only governs the close icons.
     */
    boolean cancelable;
    RequestManager requestManager;
    /**
     * Called in place of dismiss() when set and the dialog is cancelable.
     */
    View.OnClickListener closeListener;

    /**
     * Defaults to cancelable true, so the close icons dismiss without a prompt.
     */
    public RyHalfScreenWebDialog(Context context, String url, RequestManager requestManager) {
        this(context, url, requestManager, true);
    }

    public RyHalfScreenWebDialog(Context context, String url, RequestManager requestManager, boolean cancelable) {
        super(context);
        this.url = url;
        this.requestManager = requestManager;
        this.cancelable = cancelable;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View rootView = View.inflate(getContext(), OutilTool.getIdByName("ry_half_screen_web_dialog", "layout", getContext()), null);
        setContentView(rootView);
        setCancelable(false);
        ivDialogDismissLandscape = rootView.findViewById(OutilTool.getIdByName("iv_dialog_dismiss_landscape", "id", getContext()));
        ivDialogDismissPortrait = rootView.findViewById(OutilTool.getIdByName("iv_dialog_dismiss_portrait", "id", getContext()));

        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
            DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();

            // 竖屏
            if (OutilTool.isPortrait(getContext())) {
                dialogWindow.setGravity(Gravity.BOTTOM);
                // Integer division happens first, e.g. 1920 px gives 1920 / 7 = 274, times 6 =
                // 1644 px tall, anchored at the bottom.
                layoutParams.height = displayMetrics.heightPixels / 7 * 6;
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                ivDialogDismissPortrait.setVisibility(View.VISIBLE);
                ivDialogDismissLandscape.setVisibility(View.GONE);
            } else { // 横屏
                // In landscape the dialog is anchored to the start edge and takes two thirds of
                // the width, e.g. 2400 px gives 2400 / 3 * 2 = 1600 px.
                dialogWindow.setGravity(Gravity.START);
                layoutParams.width = displayMetrics.widthPixels / 3 * 2;
                layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
                ivDialogDismissPortrait.setVisibility(View.GONE);
                ivDialogDismissLandscape.setVisibility(View.VISIBLE);
            }
        }

        webView = rootView.findViewById(OutilTool.getIdByName("half_screen_web_view", "id", getContext()));
        WebSettings webSettings = webView.getSettings();
        // JavaScript is needed for the "android" bridge and the page's calls into it.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                BaseZHwanCore.sendLog("Loading: " + url);
                // startsWith("http") already covers https, so every web URL stays in the WebView.
                // QQ schemes are handed to an external app by intent, and any other scheme is
                // swallowed by returning true.
                if (url.startsWith("http") || url.startsWith("https")) {
                    //当加载的网页需要重定向的时候就会回调这个函数告知我们应用程序是否需要接管控制网页加载，如果应用程序接管，
                    //则返回true,不接管则返回false
                    return false;
                }
                if (url.startsWith("mqqwpa://") || url.startsWith("mqqapi://")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    getContext().startActivity(intent);
                }
                return true;
            }

            /**
             * 在WebView发生SSL证书错误时回调，此时应用程序可以选择忽略错误，让WebView继续加载页面，或者取消加载该页面。
             * 需要注意的是，一旦调用了handler.proceed()，WebView就会继续加载该页面，
             * 此时应用程序需要在适当的时候自行处理错误，例如在页面加载完成后弹出一个对话框，提示用户处理SSL证书错误。
             *
             *
             * @param view The WebView that is initiating the callback. WebView发起证书错误回调的WebView对象
             * @param handler An SslErrorHandler object that will handle the user's response. 可以根据用户的操作来处理SSL错误  Response: cancel() or proceed()
             * @param error The SSL error object. 包含了关于SSL证书错误的详细信息 SSL错误信息，包含了错误的类型、发生错误的URL等信息
             */
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The default WebViewClient handling cancels the load. The code then rotates
                // domains: if the URL still holds BASE_DOMAIN it switches to domains[0] and sets
                // the index to 1. Otherwise it swaps the configured domain found in the URL for
                // domains[retryDomainIndex]. With domains [A, B]: base fails, load A; A fails,
                // load B; B fails, the index is 2 and retrying stops.
                super.onReceivedSslError(view, handler, error);
                Log.e("zss", "onReceivedSslError, ErrorHandler: " + handler + " SslError: " + error);

                String[] domains = DomainConfig.INSTANCE.getDomains();
                if (domains != null && domains.length > 0) {
                    String currentUrl = view.getUrl();
                    // 当前仍为默认域名，从第一个备用域名开始重试
                    if (currentUrl.contains(OutilString.BASE_DOMAIN)) {
                        retryDomainIndex = 0;
                        Log.e("zss", "切域名 domains[" + retryDomainIndex + "] = " + domains[retryDomainIndex]);
                        String newUrl = currentUrl.replace(OutilString.BASE_DOMAIN, domains[retryDomainIndex]);
                        webView.loadUrl(newUrl);
                        retryDomainIndex++;
                        return;
                    }
                    if (retryDomainIndex < domains.length) {
                        for (String domain : domains) {
                            if (currentUrl.contains(domain)) {
                                Log.e("zss", "切域名 domains[" + retryDomainIndex + "] = " + domains[retryDomainIndex]);
                                String newUrl = currentUrl.replace(domain, domains[retryDomainIndex]);
                                webView.loadUrl(newUrl);
                                retryDomainIndex++;
                                return;
                            }
                        }
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Uses the same rotation as the SSL handler and shares retryDomainIndex with it,
                // so SSL failures and load failures count against one sequence.
                Log.e("zss", "onReceivedError, ERROR_CODE: " + errorCode + ", Description: " + description + ", URL: " + failingUrl);
                super.onReceivedError(view, errorCode, description, failingUrl);

                String[] domains = DomainConfig.INSTANCE.getDomains();
                if (domains != null && domains.length > 0) {
                    String currentUrl = view.getUrl();
                    // 当前仍为默认域名，从第一个备用域名开始重试
                    if (currentUrl.contains(OutilString.BASE_DOMAIN)) {
                        retryDomainIndex = 0;
                        Log.e("zss", "切域名 domains[" + retryDomainIndex + "] = " + domains[retryDomainIndex]);
                        String newUrl = currentUrl.replace(OutilString.BASE_DOMAIN, domains[retryDomainIndex]);
                        webView.loadUrl(newUrl);
                        retryDomainIndex++;
                        return;
                    }
                    if (retryDomainIndex < domains.length) {
                        for (String domain : domains) {
                            if (currentUrl.contains(domain)) {
                                Log.e("zss", "切域名 domains[" + retryDomainIndex + "] = " + domains[retryDomainIndex]);
                                String newUrl = currentUrl.replace(domain, domains[retryDomainIndex]);
                                webView.loadUrl(newUrl);
                                retryDomainIndex++;
                                return;
                            }
                        }
                    }
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient());
        // Added before loadUrl because an interface is only visible to pages loaded after it is
        // registered.
        webView.addJavascriptInterface(new WebScriptInterface(), "android");
        webView.loadUrl(url);
        BaseZHwanCore.sendLog("HalfScreenWeb: " + url);

        ivDialogDismissLandscape.setOnClickListener(this);
        ivDialogDismissPortrait.setOnClickListener(this);
    }

    //WebView加载指定URL
    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    /**
     * Index of the next fallback domain to try; it is reset to 0 whenever the failing URL is back
     * on BASE_DOMAIN.
     */
    private int retryDomainIndex = 0;

    @Override
    public void show() {
        super.show();
        // The flags are set after super.show() so they act on the shown window's decor view; the
        // listener reapplies them whenever the system bars reappear.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                        View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                                View.SYSTEM_UI_FLAG_FULLSCREEN |
                                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        });
    }

    /**
     * A null argument is ignored, so once a listener is set it cannot be cleared through this
     * method.
     */
    public void setCloseListener(View.OnClickListener closeListener) {
        if (closeListener != null) {
            this.closeListener = closeListener;
        }
    }
}
