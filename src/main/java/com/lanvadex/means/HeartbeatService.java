/*
 * Runs a background timer that keeps reading the newest conversion event from the local database
 * and reports it through RequestManager when it differs from the last event seen. Before starting
 * the timer it reads conversion_time from the SDK config. It stops itself if that value is missing
 * or already past. The last event seen is kept in the conversion_log preferences, which
 * matchLastEvent both checks and updates.
 */
package com.lanvadex.means;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.lanvadex.core.RequestManager;
import com.lanvadex.db.ConversionEventBean;
import com.lanvadex.db.ConversionEventDao;

import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

public class HeartbeatService extends Service {
    Timer timer;

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final RequestManager manager = new RequestManager(this);
        Properties sdkParams = OutilTool.readPropertites(this, OutilString.CONFIG_FILE);
        String conversion_time = sdkParams.getProperty("conversion_time");
        if (TextUtils.isEmpty(conversion_time)) {
            Log.d("zss", "没有注入时间戳");
            stopSelf();
        } else if (Long.parseLong(conversion_time) < (System.currentTimeMillis() / 1000)) {
            Log.d("zss", "测试已过期");
            stopSelf();
        } else {
            if (timer != null) {
                timer.cancel();
            }
            timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    Log.d("zss", "进入任务。。。");
                    ConversionEventDao conversionEventDao = new ConversionEventDao(HeartbeatService.this);
                    ConversionEventBean eventBean = conversionEventDao.queryLastEvent();
                    // matchLastEvent records the event as seen before sendConversionData is
                    // called. A newest event identical to the recorded one is therefore not sent
                    // again on later ticks.
                    if (eventBean != null && !matchLastEvent(eventBean)) {
                        Log.d("zss", "发送转化日志");
                        manager.sendConversionData(eventBean.getUid(), eventBean.getTime(), eventBean.getEvent());
                    }
                }
            };
            // The first run comes after one second and later runs every five seconds, all on the
            // Timer's own thread. The database and preference work therefore stays off the main
            // thread.
            timer.schedule(task, 1000, 5000);
        }
        // Each start command replaces the earlier Timer, cancelling it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
    }

    private boolean matchLastEvent(ConversionEventBean event) {
        SharedPreferences sp = getSharedPreferences("conversion_log", Context.MODE_PRIVATE);
        ConversionEventBean temp = new ConversionEventBean();
        // The defaults are empty strings and 0, so before anything is stored a real event does not
        // match. For example, uid "u1" with event 1006 differs, is stored, and then gets sent.
        temp.setUid(sp.getString("uid", ""));
        temp.setTime(sp.getString("time", ""));
        temp.setEvent(sp.getInt("event", 0));
        if (temp.isSameEvent(event)) {
            return true;
        } else {
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("uid", event.getUid());
            editor.putString("time", event.getTime());
            editor.putInt("event", event.getEvent());
            editor.apply();
            return false;
        }
    }

}
