package com.solmevio.qszc;

import android.app.Activity;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

/**
 * Runs the web game in a WebView and turns its requests into hooks.
 *
 * The game asks for things by navigating to sdk://ACTION?FIELDS (e.g. location.href =
 * "sdk://pay?itemPrice=6&itemName=..."). Actions: init (the game is ready), login, logout, pay,
 * playerInfo, changeAccount, checkVersion. The shell answers by calling the page's functions
 * sdkLogin(uid, token) and sdkLogout().
 */
public class BaseGameWebView {
    private final WebView mWebView;

    protected boolean isGameInitialized = false;
    // {uid, token} of the login the game holds; null while logged out.
    protected String[] mLoginParam = null;

    public BaseGameWebView(Activity activity, WebView webview) {
        mWebView = webview;

        WebSettings settings = webview.getSettings();
        // The game page and the evaluateJavascript calls below need JavaScript.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                // Only sdk: URLs are taken over. Returning false lets the WebView load any other
                // URL itself.
                if (!"sdk".equals(uri.getScheme())) return false;
                onGameRequest(uri);
                // True keeps the WebView from navigating to the sdk: URL.
                return true;
            }
        });
    }

    public void loadGame(String url, String source) {
        // Reset so that only an init from the newly loaded page marks it ready.
        isGameInitialized = false;
        // Adds source to the query; parameters already in the URL are kept.
        mWebView.loadUrl(Uri.parse(url).buildUpon().appendQueryParameter("source", source).build().toString());
    }

    public void loginGame(String uid, String token) {
        // Kept so that a later login request from the page can be answered again.
        mLoginParam = new String[]{uid, token};
        // quote turns each value into a quoted, escaped JS string, so ab"c is passed as "ab\"c"
        // and cannot break the call.
        mWebView.evaluateJavascript("sdkLogin(" + JSONObject.quote(uid) + "," + JSONObject.quote(token) + ")", null);
    }

    public void logoutGame() {
        mLoginParam = null;
        mWebView.evaluateJavascript("sdkLogout()", null);
    }

    public void onPause() {
        mWebView.onPause();
    }

    public void onResume() {
        mWebView.onResume();
    }

    public void onDestroy() {
        ((ViewGroup) mWebView.getParent()).removeView(mWebView);
        mWebView.destroy();
    }

    private void onGameRequest(Uri uri) {
        // A missing host becomes "null" and matches no case, so it is ignored like any unknown
        // action.
        switch (String.valueOf(uri.getHost())) {
            case "init":
                isGameInitialized = true;
                break;
            case "login":
                onRequestLogin();
                break;
            case "logout":
                onRequestLogout();
                break;
            case "pay":
                onRequestPay(uri);
                break;
            case "playerInfo":
                onUploadPlayerInfo(uri);
                break;
            case "changeAccount":
                onRequestChangeAccount();
                break;
            case "checkVersion":
                onCheckNewVersion();
                break;
        }
    }

    /** Reached before the game is initialised (nothing to hand yet) or while it holds a login. */
    protected void onRequestLogin() {
        // Re-sends the held login; nothing is sent when none is held.
        if (mLoginParam != null) loginGame(mLoginParam[0], mLoginParam[1]);
    }

    /** Reached while the game holds no login: it is told it is logged out. */
    protected void onRequestLogout() {
        logoutGame();
    }

    /**
     * Empty hooks; subclasses override them to act on these requests.
     */
    protected void onRequestPay(Uri uri) {
    }

    protected void onUploadPlayerInfo(Uri uri) {
    }

    protected void onRequestChangeAccount() {
    }

    protected void onCheckNewVersion() {
    }
}
