/*
 * Holds the login state that gates SDK calls. isInitSuc opens login only after InitCallback
 * reports code 1, and isLogin blocks duplicate login and stray logout requests. The uid and token
 * captured at login are added to every later pay map. Request methods read query parameters from
 * the game's Uri, build a key map and post the ZSwanCore call to the UI thread. Results come back
 * through the callbacks, which update the flags and notify the observer.
 */
package com.solmevio.qszc.soldano;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.lanvadex.msdk.ZSwanCore;
import com.lanvadex.msdk.api.listener.TgPlatFormListener;

import java.util.HashMap;

/**
 * Bridges the web game and ZSwanCore. Login, logout, pay, player-info and exit requests go to
 * mZSwanCore, and SDK callbacks become SDKObserver calls. In every callback a code of 1 means
 * success.
 */
public class GameInvoke implements TgPlatFormListener {
    /**
     * Implemented by the host to turn SDK results into game actions; each method is called from
     * one of the callbacks below.
     */
    public interface SDKObserver {
        void onSDKInit();
        void onSDKLogin(String uid, String token);
        void onSDKLogout();
    }

    private final Activity mContext;
    private final SDKObserver mObserver;
    /**
     * Set only by a successful InitCallback; login() does nothing while it is false.
     */
    private boolean isInitSuc;

    /**
     * True from the moment a login is requested until logout(), a successful logout report or a
     * failed login clears it.
     */
    private boolean isLogin;

    /**
     * Filled by LoginCallback and put into every pay map; null until the first successful login.
     */
    private String uid;
    private String token;

    private final ZSwanCore mZSwanCore;

    GameInvoke(Activity context, SDKObserver observer) {
        mContext = context;
        mObserver = observer;

        isInitSuc = false;
        isLogin = false;

        // Singleton; init registers this object as the listener, so every callback below arrives
        // here.
        mZSwanCore = ZSwanCore.getInstance();
        mZSwanCore.init(mContext, "", this);
    }

    public void login() {
        if (!isInitSuc) return;
        // The flag is set before the SDK call, so repeated requests after the first are dropped
        // until a login fails.
        if (isLogin) return;

        isLogin = true;
        // The SDK call is posted to the UI thread, and its result arrives later through
        // LoginCallback.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mZSwanCore.login(mContext);
            }
        });
    }

    public void logout() {
        // Skips when no login is active, so a second logout, or one before any login, makes no SDK
        // call.
        if (!isLogin) return;

        // Cleared before the SDK answers; a failed logout report does not set it back.
        isLogin = false;
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mZSwanCore.zhuxiao(mContext);
            }
        });
    }

    @Override
    public void InitCallback(int code, Bundle msg) {
        if (code == 1) {
            // 初始化成功
            isInitSuc = true;
            mObserver.onSDKInit();
        } else {
            // 初始化失败
            show(mContext,"初始化错误: " + code);
        }
    }

    @Override
    public void LoginCallback(int code, Bundle msg) {
        if (code == 1) {
            // 登录成功
            uid = msg.getString("uid");
            token = msg.getString("token");

            mObserver.onSDKLogin(uid, token);
        } else {
            // 登录失败
            isLogin = false;
            show(mContext,"登录失败");
        }
    }

    @Override
    public void LoginOutCallback(int code, Bundle msg) {
        if (code == 1) {
            // logout() has usually cleared the flag already; setting it here keeps isLogin false
            // after any successful logout report.
            isLogin = false;
            mObserver.onSDKLogout();
        } else {
            show(mContext,"注销失败");
        }
    }

    @Override
    public void ChangeAccountCallback(int code, Bundle msg) {
        if (code == 1) {
            // 切换成功，同登录
            isLogin = true;
            LoginCallback(code, msg);
        } else {
            show(mContext,"切换账号失败");
        }
    }

    @Override
    public void ExitCallback(int code, Bundle msg) {
        if (code == 1) {
            // 退出成功
            System.exit(0);
        } else {
            show(mContext,"退出失败");
        }
    }

    @Override
    public void payCallback(int code, Bundle msg) {
        // The result is only shown as a toast; nothing is reported back to the game.
        if (code == 1) {
            show(mContext,"支付成功");
        } else {
            show(mContext,"支付失败");
        }
    }

    /**
     * Absent parameters come back as empty strings, so they are sent as "" rather than left out of
     * the map.
     */
    public void pay(Uri uri) {
        String  itemName = getParameterVal(uri, "itemName");
        String  itemId = getParameterVal(uri, "itemId" );
        String  paymentDes = getParameterVal(uri, "paymentDes" );
        String  itemPrice = getParameterVal(uri, "itemPrice" );
        String  itemCount = getParameterVal(uri, "itemCount" );
        String  serialNumber = getParameterVal(uri, "serialNumber" );
        String  gameLevel = getParameterVal(uri, "gameLevel" );
        String  playerId = getParameterVal(uri, "playerId" );
        String  playerNickName = getParameterVal(uri, "playerNickName" );
        String  serverId = getParameterVal(uri, "serverId" );
        String  serverName = getParameterVal(uri, "serverName" );
        String  reserved = getParameterVal(uri, "reserved" );
        String  gameVipLevel = getParameterVal(uri, "gameVipLevel" );

        // Only the price is checked. trim cannot fail, because getParameterVal never returns null.
        // Example: itemPrice=%20 decodes to a space, trims to empty, and shows a toast without
        // calling the SDK.
        if (TextUtils.isEmpty(itemPrice.trim())) {
            show(mContext,"请输入购买金额");
            return;
        }

        // Renames the web game's parameters to the keys passed to mZSwanCore.pay, e.g. itemPrice=6
        // is sent as money=6.
        final HashMap<String, String> map = new HashMap<String, String>();
        map.put("gameOrder", serialNumber);
        map.put("server", serverId);
        map.put("money", itemPrice);
        map.put("goodsId", itemId);
        map.put("goodName", itemName);
        map.put("gooddescribe", paymentDes);
        map.put("goodsNum", itemCount);
        map.put("roleLevel", gameLevel);
        map.put("rolename", playerNickName);
        map.put("roleid", playerId);
        map.put("serverName", serverName);
        map.put("pext", reserved);
        map.put("vipLevel", gameVipLevel);
        // uid and token come from the last successful login or account change, not from the Uri.
        map.put("uid", uid);
        map.put("token", token);

        // map is final so the anonymous Runnable can capture it.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mZSwanCore.pay(mContext, map);
            }
        });
    }

    public void uploadPlayerInfo(Uri uri) {
        // Final because the Runnable below passes it to the SDK; it is "" when absent.
        final String  type = getParameterVal(uri, "type" );
        String  gameLevel = getParameterVal(uri, "gameLevel" );
        String  playerId = getParameterVal(uri, "playerId" );
        String  playerNickName = getParameterVal(uri, "playerNickName" );
        String playerCreateTime = getParameterVal(uri, "playerCreateTime");
        String tm = getParameterVal(uri, "tm");
        String serverId = getParameterVal(uri, "serverId" );
        String serverName = getParameterVal(uri, "serverName" );
        String gameVipLevel = getParameterVal(uri, "gameVipLevel" );

        final HashMap<String, String> map = new HashMap<String, String>();
        map.put("serverId" ,serverId);
        map.put("serverName", serverName);

        // Server-login events send only the two server fields. Any other type, including an empty
        // one, adds six role fields. Example: type=loginServer sends two keys, and type=levelUp
        // sends eight.
        if (!type.equals("loginServer") && !type.equals("loginServerBefore")) {
            map.put("roleid", playerId);
            map.put("rolename", playerNickName);
            map.put("roleLevel", gameLevel);
            map.put("roleCTime", playerCreateTime);
            map.put("roleLevelMTime", tm);
            map.put("vip", gameVipLevel);
        }

        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The game's type string goes to the SDK unchanged.
                mZSwanCore.sendInfoAboutGame(type, map);
            }
        });
    }

    public void exit() {
        // Nothing is returned here; ExitCallback either ends the process or shows a failure toast.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mZSwanCore.exitGame(mContext);
            }
        });
    }

    /**
     * Uri.getQueryParameter returns the decoded value or null; null becomes "", so callers can
     * call trim and equals directly.
     */
    private static String getParameterVal(Uri uri, String param) {
        String value = uri.getQueryParameter(param);
        if (value == null) value = "";
        return value;
    }

    /**
     * Short toast on the given context; used for every failure and for pay results.
     */
    public static void show(Context context, CharSequence content) {
        Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
    }
}
