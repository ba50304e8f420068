/*
 * Full-screen activity that hosts the game web view and ties it to the SDK. onCreate builds
 * GameInvoke before GameWebView, so setSdk receives a non-null object, and then the game URL is
 * loaded. SDK observer calls reach the web view only while it exists. Lifecycle, intent, result,
 * permission and focus events are forwarded to the ZSwanCore singleton after the normal Activity
 * handling.
 */
package com.solmevio.qszc.soldano;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.solmevio.qszc.util.AndroidBug5497Workaround;
import com.lanvadex.msdk.ZSwanCore;

public class MainActivity extends Activity implements GameInvoke.SDKObserver {
    final String GAME_SOURCE = "soldano_android";
    final String GAME_URL = "https://h5.game.example/web-mobile-release3/";

    private GameWebView mGameWebView = null;
    private GameInvoke mSDK = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //取消标题
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //取消状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // On API 28 and up, the window extends into the short-edge display cutout, so the game
        // also fills a notched screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }

        setContentView(R.layout.activity_main);
        AndroidBug5497Workaround.assistActivity(this);

        // Reapplied in onResume and on each touch.
        hideBottomUIMenu();
        getWindow().getDecorView().setKeepScreenOn(true);

        // 创建SDK
        createSDK();

        // 创建WebView, 加载游戏
        createWebView();
    }

    protected void hideBottomUIMenu() {
        // API 19 and up gets sticky immersive mode; older versions only get low-profile bars. Both
        // add flags that hide the status and navigation bars and lay content out behind them.
        int uiOption = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY : View.SYSTEM_UI_FLAG_LOW_PROFILE;
        uiOption |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        getWindow().getDecorView().setSystemUiVisibility(uiOption);
    }

    private void createSDK() {
        // This activity serves as both the context and the observer; the constructor starts SDK
        // init at once.
        mSDK = new GameInvoke(this, this);
    }

    @Override
    public void onSDKInit() {
        // If init reports before the web view exists, no login is started here.
        if (mGameWebView != null) mGameWebView.checkLogin();
    }

    @Override
    public void onSDKLogin(String uid, String token) {
        if (mGameWebView != null) {
            // Passes the SDK's uid and token to the game.
            mGameWebView.loginGame(uid, token);
        }
    }

    @Override
    public void onSDKLogout() {
        if (mGameWebView != null) mGameWebView.logoutGame();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Retries login on each new intent; checkLogin does nothing once the game has its login or
        // before it is initialized.
        if (mGameWebView != null) mGameWebView.checkLogin();
        super.onNewIntent(intent);
        ZSwanCore.getInstance().onNewIntent(intent);
    }

    private void createWebView() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Built with the application context rather than the activity.
        WebView webview = new WebView(getApplicationContext());
        webview.setLayoutParams(lp);

        ConstraintLayout layout = findViewById(R.id.game_layout);
        // Index -1 appends the view after the layout's existing children.
        layout.addView(webview, -1);

        webview.setBackgroundColor(Color.TRANSPARENT);
        webview.setVisibility(View.VISIBLE);

        mGameWebView = new GameWebView(this, webview);
        // Must precede loadGame so that requests from the loaded game find GameInvoke.
        mGameWebView.setSdk(mSDK);
        mGameWebView.loadGame(GAME_URL, GAME_SOURCE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back is always consumed and starts the SDK exit flow; the process ends only if
                // ExitCallback reports success.
                mSDK.exit();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (mGameWebView != null ) {
            // Destroyed and cleared first, so later observer calls skip the web view.
            mGameWebView.onDestroy();
            mGameWebView = null;
        }
        super.onDestroy();
        ZSwanCore.getInstance().onDestroy();
    }

    @Override
    public void onPause() {
        // The web view is paused before the activity's own pause.
        if (mGameWebView != null) mGameWebView.onPause();
        super.onPause();
        ZSwanCore.getInstance().onPause();
    }

    @Override
    protected void onResume() {
        if (mGameWebView != null) mGameWebView.onResume();
        hideBottomUIMenu();
        super.onResume();
        ZSwanCore.getInstance().onResume();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each touch reapplies the bar-hiding flags before normal dispatch.
        hideBottomUIMenu();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // This and the hooks below call super first and then forward the same event to ZSwanCore.
        ZSwanCore.getInstance().onStart();
    }

    @Override
    public void onRestart()
    {
        super.onRestart();
        ZSwanCore.getInstance().onRestart();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        ZSwanCore.getInstance().onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code, result and data go to the SDK unchanged.
        ZSwanCore.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        ZSwanCore.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        ZSwanCore.getInstance().onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ZSwanCore.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
