/*
 * Sets up a logged-in game session for Robolectric tests and offers static helpers that find, read
 * and click views in the dialogs the SDK shows. login() starts the test server and clears dialog
 * and float-ball state left by earlier tests. It then builds an activity and initialises ZSwanCore
 * with the session itself as platform listener. Next it registers a new account through the
 * request manager and waits for the reply. Finally it copies uid and token into LoginInfomayi's
 * static fields and the saved login info, and reports the login to the platform. View lookups
 * resolve ids by resource name, either in the dialog shown last or under a given root.
 */
package com.bravaRa.view.com;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanvadex.core.RequestCallBack;
import com.lanvadex.core.floatview.view.FloatViewManager;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.ZSwanCore;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.listener.TgPlatFormListener;
import com.lanvadex.msdk.api.sdk.ZsPlatform;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.List;

import testsupport.TestServer;

/** A game after ZSwanCore.init with a fresh account of the stand-in server logged in, and test helpers. */
public class UcSession implements TgPlatFormListener {

    /**
     * Last code passed to LoginOutCallback; stays 0 until a logout is reported to this listener.
     */
    public int logoutCode;
    public Activity activity;
    /**
     * Made from the low eight decimal digits of System.nanoTime(), so sessions in one run most
     * likely register different accounts; a nanoTime of 1234567890123 gives "uc67890123".
     */
    public String uid, account = "uc" + System.nanoTime() % 100000000;

    public static UcSession login() throws Exception {
        TestServer.start();
        forgetDialogs();
        // Resetting the static instance by reflection makes the next getFloatManager build a
        // manager for this session's activity instead of reusing one from an earlier test.
        field(FloatViewManager.class, "instance").set(null, null);
        UcSession s = new UcSession();
        s.activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The session is passed as listener, so logout codes from the platform land in logoutCode.
        ZSwanCore.getInstance().init(s.activity, "", s);
        LoginInfomayi info = new LoginInfomayi();
        info.putUserName(s.account);
        info.putpwWord(OutilTool.encryptByPublic("pass123"));
        // A one-element array lets the anonymous callback hand the body back, since a lambda or
        // inner class can only capture effectively final locals. Any of the three callbacks fills
        // it, so the wait also ends on an error or timeout.
        String[] body = new String[1];
        ZsPlatform.requestManager.loginRegist(ZsPlatform.init, info, new RequestCallBack() {
            public void onRequestSuccess(String b) { body[0] = b; }
            public void onRequestTimeout(String m) { body[0] = m; }
            public void onRequestError(String m) { body[0] = m; }
        }, false, false);
        TestServer.await(() -> body[0] != null);
        // Expects a JSON reply with an "info" object holding uid and token; an error or timeout
        // message is not such JSON, so this line throws and login() fails.
        JSONObject user = new JSONObject(body[0]).getJSONObject("info");
        s.uid = LoginInfomayi.zhognshangUid = user.getString("uid");
        LoginInfomayi.zhognshangToken = user.getString("token");
        LoginInfomayi.zhognshangAccount = s.account;
        // Persists the login so code that reads the saved login info sees this account.
        OutilTool.setLoginInfo(s.activity, "1001", s.uid, LoginInfomayi.zhognshangToken, s.account);
        Bundle b = new Bundle();
        b.putString("uid", s.uid);
        b.putString("token", LoginInfomayi.zhognshangToken);
        // false marks an ordinary login; SoldaNoUserTest passes true for the end of an account
        // switch. FloatViewManagerTest relies on the float ball showing once this has run.
        ZSwanCore.getInstance().zsPlatform.loginCallBack(false, b);
        return s;
    }

    /** Dialogs left open by earlier tests lost their looper: RyComDialog.close() must not see them. */
    public static void forgetDialogs() throws Exception {
        ((List<?>) field(RyComDialog.class, "openDialogs").get(null)).clear();
    }

    /**
     * Dismisses every dialog Robolectric recorded as shown, then runs the main looper so work
     * posted by those dismissals completes.
     */
    public static void dismissAll() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            d.dismiss();
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Reflection helper for private fields; with a static field, get(null) and set(null, value)
     * read and reset it.
     */
    public static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    public static View ball(Activity a) throws Exception {
        return (View) field(FloatViewManager.class, "mFloatMenuView").get(FloatViewManager.getFloatManager(a));
    }

    public static int id(Context c, String name) {
        return OutilTool.getIdByName(name, "id", c);
    }

    /**
     * Resolves the name against the application context and searches the dialog shown last; the
     * caller's target type fixes T, so a mismatched view fails with ClassCastException at the
     * caller.
     */
    public static <T extends View> T view(String name) {
        return ShadowDialog.getLatestDialog().findViewById(id(RuntimeEnvironment.getApplication(), name));
    }

    /**
     * Returns the dialog shown last after the click, which is a new dialog when the click opened
     * one.
     */
    public static Dialog click(Dialog on, String name) {
        on.findViewById(id(on.getContext(), name)).performClick();
        return ShadowDialog.getLatestDialog();
    }

    public static String text(String name) {
        return ((TextView) view(name)).getText().toString();
    }

    public static String text(View root, String name) {
        return ((TextView) root.findViewById(id(root.getContext(), name))).getText().toString();
    }

    /** The text of the RyShowActionDialog shown last, which is then closed. */
    public static String actionText() {
        // The dialog is dismissed before it is read; its view tree stays reachable through its
        // window's decor view.
        Dialog d = ShadowDialog.getLatestDialog();
        d.dismiss();
        return text(d.getWindow().getDecorView(), "action_text");
    }

    /**
     * Reads the first item of the primary clip; if nothing was copied, getPrimaryClip() returns
     * null and this throws.
     */
    public static String clip(Context c) {
        return ((ClipboardManager) c.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    /**
     * Only the logout callback records anything; the other callbacks ignore their arguments.
     */
    public void LoginOutCallback(int code, Bundle msg) { logoutCode = code; }
    public void InitCallback(int code, Bundle msg) { }
    public void LoginCallback(int code, Bundle msg) { }
    public void ChangeAccountCallback(int code, Bundle msg) { }
    public void ExitCallback(int code, Bundle msg) { }
    public void payCallback(int code, Bundle msg) { }
}
