/*
 * Records in a local SQLite table, TEST_LOG, which lifecycle and report callbacks have fired, with
 * rows matched by pack type. Each flag starts at 0 and becomes 1 once its callback runs. onResume
 * inserts a row holding the init, create, start and resume flags. A successful register sets
 * ON_REGISTER on the rows for the current pack type. onPayEvent sets ON_PAY, then deletes those
 * rows for the release pack type and uploads the queried data for any other type. The remaining
 * lifecycle callbacks only log.
 */
package com.soldano.report;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lanvadex.core.RequestManager;
import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.ZsConfig;
import com.soldano.report.db.TestLogDatabaseHelper;

import java.util.HashMap;

public class RyReport implements Report {

    private SQLiteDatabase db;
    private ContentValues values = new ContentValues();
    /**
     * The flag fields only ever hold one of these two values, and they are written as integers
     * into the table columns.
     */
    private int TRIGGERED = 1;
    private int NOT_TRIGGERED = 0;
    private int isOnInit = NOT_TRIGGERED;
    private int isOnCreate = NOT_TRIGGERED;
    private int isOnStart = NOT_TRIGGERED;
    private int isOnResume = NOT_TRIGGERED;
    private int isOnRegister = NOT_TRIGGERED;
    private int isOnPay = NOT_TRIGGERED;

    /**
     * 初始化（在创建 Application 时调用）
     */
    @Override
    public void onApplication(Context context) {
        Log.v("zssdk_m", "RyReport application...");
        isOnInit = TRIGGERED;
    }

    @Override
    public void onCreate(Activity activity) {
        BaseZHwanCore.sendLog("RyReport onCreate...");
        isOnCreate = TRIGGERED;
    }

    @Override
    public void onStart(Activity activity) {
        BaseZHwanCore.sendLog("RyReport onStart...");
        isOnStart = TRIGGERED;

    }

    @Override
    public void onResume(Activity activity) {
        BaseZHwanCore.sendLog("RyReport onResume...");
        isOnResume = TRIGGERED;

        // Every onResume inserts a new row, so resuming several times leaves several rows with the
        // same PACK_TYPE; the later updates match all of them.
        db = new TestLogDatabaseHelper(activity, "TEST_LOG.db", null, 1).getWritableDatabase();

        // values is a shared field, so it is cleared before each use; otherwise columns from an
        // earlier call would be written again.
        values.clear();
        values.put("PACK_TYPE", ZsConfig.packType);
        values.put("ON_INIT", isOnInit);
        values.put("ON_CREATE", isOnCreate);
        values.put("ON_START", isOnStart);
        values.put("ON_RESUME", isOnResume);
        Log.v("===zss insert===", values.toString());

        db.insert("TEST_LOG", null, values);

        db.close();
    }

    @Override
    public void onPause(Activity activity) {
        BaseZHwanCore.sendLog("RyReport onPause...");
    }

    @Override
    public void onStop(Activity activity) {
        BaseZHwanCore.sendLog("RyReport onStop...");
    }

    @Override
    public void onDestroy(Activity activity) {
        BaseZHwanCore.sendLog("RyReport onDestroy...");
    }

    @Override
    public void onRestart(Activity activity) {
        BaseZHwanCore.sendLog("RyReport onRestart...");
    }


    /**
     * 注册上报
     *
     * @param context
     * @param params
     */
    @Override
    public void onRegisterEvent(Context context, HashMap<String, String> params) {
        String isRegisterSuccess = params.get("isRegisterSuccess");
        // Only the string "1" counts as success; a missing key or any other value logs the failure
        // and changes nothing.
        if ("1".equals(isRegisterSuccess)) {
            BaseZHwanCore.sendLog("RyReport onRegisterEvent...");
            isOnRegister = TRIGGERED;

            db = new TestLogDatabaseHelper(context, "TEST_LOG.db", null, 1).getWritableDatabase();

            values.clear();
            values.put("ON_REGISTER", isOnRegister);
            // If no row exists yet for this pack type, for example before any onResume, this
            // update changes no rows.
            db.update("TEST_LOG", values, "PACK_TYPE = ?",
                    new String[]{String.valueOf(ZsConfig.packType)});

            db.close();
            BaseZHwanCore.sendLog("RyReport: 注册成功");
        } else {
            BaseZHwanCore.sendLog("RyReport: 注册失败");
        }
    }

    /**
     * 支付上报
     */
    @Override
    public void onPayEvent(Context context, HashMap<String, String> params) {
        BaseZHwanCore.sendLog("RyReport onPayEvent..." + params.toString());
        isOnPay = TRIGGERED;

        TestLogDatabaseHelper dbHelper = new TestLogDatabaseHelper(context, "TEST_LOG.db", null, 1);

        db = dbHelper.getWritableDatabase();
        values.clear();
        values.put("ON_PAY", isOnPay);
        db.update("TEST_LOG", values, "PACK_TYPE = ?",
                new String[]{String.valueOf(ZsConfig.packType)});
        db.close();

        // The database is reopened after the update for the delete or upload step, then closed
        // again at the end.
        db = dbHelper.getWritableDatabase();
        // Release packs discard their rows. Other pack types send the collected values, queried by
        // pack type, game id and pkid, to the server.
        if (ZsConfig.packType == TestLogDatabaseHelper.PACK_TYPE_RELEASE) {
            db.delete("TEST_LOG", "PACK_TYPE = ?",
                    new String[]{String.valueOf(ZsConfig.packType)});
            BaseZHwanCore.sendLog("无需上传，清空埋点数据");
        } else {
            //构建请求实例，传入上下文参数
            RequestManager requestManager = new RequestManager(context);
            //发送请求
            requestManager.uploadTestLogDataTrack(TestLogDatabaseHelper.queryTestLogParams(context, ZsConfig.packType, LoginInfomayi.gameId, ZsConfig.pkid));
            BaseZHwanCore.sendLog("上传测试埋点……");
        }

        db.close();
    }


    /**
     * 自定义事件事件上报
     *
     * @param context
     * @param EventType
     * @param params
     */
    @Override
    public void onCustomEvent(Context context, String EventType, HashMap<String, String> params) {
        BaseZHwanCore.sendLog("RyReport onCustomEvent..." + params.toString());
    }

}
