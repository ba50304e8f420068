/*
 * After a login, stores the server's anti-addiction figures in that user's preferences. It then
 * runs a one-minute tick on the main thread that adds a minute to game_time, reports the new total
 * and checks again. The tick stops once the limit is reached or the session belongs to someone
 * else. A single static tick is shared by the whole process. The public pay rule is reset on each
 * login. recordGameLimitInfo is the entry point, and updateOnlineTime restarts counting.
 */
package com.lanvadex.msdk.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bravaRa.view.com.RyAntiAddictionSystemDialog;
import com.bravaRa.view.com.RyGameTimeLimitDialog;
import com.lanvadex.core.RequestCallBack;
import com.lanvadex.core.RequestManager;
import com.lanvadex.msdk.BaseZHwanCore;

import org.json.JSONObject;

/**
 * 实名防沉迷: keeps the server's limits for a user in the preferences "game_time_data_<uid>",
 * counts the play time once a minute, reports it, and shows the limit dialogs.
 */
public class GameTimeStatisticUtil {

    /** Guest pay rule from the server (tourist_pay_type): 0 none, 1 and 3 verify before paying, 4 verify, may be closed. */
    public static int antiAddictionPayType = 0;

    private static final long MINUTE = 60 * 1000;
    private static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * At most one tick is pending; stop() clears it before a new chain starts, so repeated calls
     * do not count a minute twice.
     */
    private static Runnable tick;

    /**
     * 登录后记录实名防沉迷信息 (realnamelimit3) and starts counting the play time.
     */
    public static void recordGameLimitInfo(JSONObject limit, String uid, Context context, RequestManager requestManager) {
        // Absent fields default to certification 2, limit 1 and time 0; check() returns early on
        // 2, so a reply without these figures starts no counting.
        int ageCertification = limit.optInt("age_certification", 2);
        int limitTime = limit.optInt("game_limit_time", 1);
        int gameTime = limit.optInt("game_time", 0);
        SharedPreferences.Editor editor = context.getSharedPreferences("game_time_data_" + uid, Context.MODE_PRIVATE).edit();
        editor.putInt("age_certification", ageCertification);
        editor.putInt("game_limit_time", limitTime);
        editor.putInt("game_time", gameTime);
        // Only messages present in the reply are written, so messages stored for this user from an
        // earlier login stay when a key is missing.
        for (String key : new String[]{"tourist_toast_message", "game_time_limit_alert_message", "game_time_limit_unauthorized_message"}) {
            if (limit.has(key)) {
                editor.putString(key, limit.optString(key));
            }
        }
        editor.apply();
        antiAddictionPayType = limit.optInt("tourist_pay_type", 0);
        BaseZHwanCore.sendLog("实名防沉迷：uid=" + uid + " " + limit);

        // For certification 0 the dialog is told whether guest time remains: game_time 30 with
        // limit 60 passes true. If time is used up, any pending tick is cancelled and no new one
        // starts.
        if (ageCertification == 0) {
            // 未实名：提示认证，游客时长用完后只能认证或退出
            new RyAntiAddictionSystemDialog(context, requestManager, null, gameTime < limitTime, uid).show();
            if (gameTime >= limitTime) {
                stop();
                return;
            }
        }
        // Reached for every other certification value too, and for 0 with time left; check()
        // decides whether to count.
        updateOnlineTime(context, uid, requestManager);
    }

    /**
     * 更新在线时长统计: (re)starts the minute tick for uid. Adults are not counted.
     */
    public static void updateOnlineTime(final Context context, final String uid, final RequestManager requestManager) {
        // Posting to the main-looper handler runs stop() and check() on the same thread as the
        // tick itself.
        handler.post(new Runnable() {
            @Override
            public void run() {
                stop();
                check(context, uid, requestManager);
            }
        });
    }

    private static void stop() {
        if (tick != null) {
            handler.removeCallbacks(tick);
            tick = null;
        }
    }

    // Shows the limit dialog when the time is up, otherwise counts the next minute.
    private static void check(final Context context, final String uid, final RequestManager requestManager) {
        final SharedPreferences sp = context.getSharedPreferences("game_time_data_" + uid, Context.MODE_PRIVATE);
        int ageCertification = sp.getInt("age_certification", 2);
        if (ageCertification == 2) {
            return;
        }
        // The figures are read from preferences on every check, so minutes added by the tick and
        // values from a newer login are both seen. When time is up, the flag passed is true only
        // for certification 1, and no further tick is scheduled.
        if (sp.getInt("game_time", 0) >= sp.getInt("game_limit_time", 1)) {
            // 未成年时长用完：提示后退出；未实名：提示后去认证
            new RyGameTimeLimitDialog(context, requestManager, ageCertification == 1, uid).show();
            return;
        }
        tick = new Runnable() {
            @Override
            public void run() {
                // Cleared first because this runnable has already left the queue by running.
                tick = null;
                // 已退出或切换了账号，不再计时
                if (!uid.equals(LoginInfomayi.zhognshangUid) || TextUtils.isEmpty(LoginInfomayi.zhognshangToken)) {
                    return;
                }
                // For example, stored 59 becomes 60 and 60 is reported; the check() below then
                // sees 60 ≥ 60 and shows the limit dialog.
                int gameTime = sp.getInt("game_time", 0) + 1;
                sp.edit().putInt("game_time", gameTime).apply();
                // The report's outcome is only logged; the local count has already gone up whether
                // or not the request succeeds.
                requestManager.onlineTime(uid, gameTime, new RequestCallBack() {
                    @Override
                    public void onRequestSuccess(String body) {
                        BaseZHwanCore.sendLog("在线时长上报：" + body);
                    }

                    @Override
                    public void onRequestTimeout(String msg) {
                        BaseZHwanCore.sendLog("在线时长上报超时：" + msg);
                    }

                    @Override
                    public void onRequestError(String msg) {
                        BaseZHwanCore.sendLog("在线时长上报失败：" + msg);
                    }
                });
                // check() schedules the next tick, which keeps one chain running at one-minute
                // intervals.
                check(context, uid, requestManager);
            }
        };
        handler.postDelayed(tick, MINUTE);
    }
}
