/*
 * Routes the base web view's game requests to GameInvoke. SDK login starts only while the game is
 * initialized and has no login yet. The other routes call the SDK before the base handling. setSdk
 * must run before requests arrive, because these routes dereference mSDK.
 */
package com.solmevio.qszc.soldano;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;

import com.solmevio.qszc.BaseGameWebView;

public class GameWebView extends BaseGameWebView{
    private GameInvoke mSDK = null;

    public GameWebView(Activity activity, WebView webview) {
        super(activity,webview);
    }

    public void setSdk(GameInvoke sdk) {
        mSDK = sdk;
    }


    @Override
    protected void onRequestLogin() {
        // When checkLogin starts an SDK login, the base handler is skipped.
        if (checkLogin()) return;

        super.onRequestLogin();
    }

    @Override
    protected void onRequestLogout() {
        // With a game login present, logout goes through the SDK. Its success callback then
        // reaches logoutGame through the observer.
        if (mLoginParam != null) {
            mSDK.logout();
        } else {
            super.onRequestLogout();
        }
    }

    @Override
    protected void onRequestPay(Uri uri) {
        mSDK.pay(uri);
        super.onRequestPay(uri);
    }

    @Override
    protected void onUploadPlayerInfo(Uri uri) {
        mSDK.uploadPlayerInfo(uri);
        super.onUploadPlayerInfo(uri);
    }

    @Override
    protected void onRequestChangeAccount() {
        // A no-op inside GameInvoke when no SDK login is active.
        mSDK.logout();
        super.onRequestChangeAccount();
    }

    @Override
    protected void onCheckNewVersion() {
        if (mLoginParam != null) {
            mSDK.logout();
        }

        super.onCheckNewVersion();
    }

    public boolean checkLogin() {
        // Returns true only when it actually asked GameInvoke to log in, which may still drop the
        // request.
        if (!isGameInitialized || mLoginParam != null) return false;
        mSDK.login();
        return true;
    }
}
