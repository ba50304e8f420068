/*
 * Writes conversion events into the conversion_event table and reads back the last one. Each call
 * opens the database through this object's own DBHelper and closes it before returning.
 */
package com.lanvadex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanvadex.msdk.BaseZHwanCore;

public class ConversionEventDao {

    private final String table = "conversion_event";

    private final DBHelper dbHelper;

    public ConversionEventDao(Context context) {
        dbHelper = new DBHelper(context);
    }

    // 上报数据保存
    public void insertEventData(ConversionEventBean eventBean) {
        BaseZHwanCore.sendLog("EVENT_INSERT: " + eventBean.toString());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("uid", eventBean.getUid());
        values.put("event", eventBean.getEvent());
        values.put("time", eventBean.getTime());
        // Only uid, event and time are supplied, so SQLite fills the autoincrement id column.
        db.insert(table, null, values);
        values.clear();
        db.close();
    }

    /**
     * 取出最后一条事件记录
     *
     * @return 最后一条事件，没有记录时为null
     */
    public ConversionEventBean queryLastEvent() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query(table, null, null, null, null, null, null);
        // With no sort clause, the last row is the last one in the order the query returns. On an
        // empty table moveToLast is false, and null is returned after closing the cursor and
        // database.
        if (cursor.moveToLast()) {
            ConversionEventBean lastEvent = new ConversionEventBean();
            // Columns are looked up by name, so the bean does not depend on column positions.
            lastEvent.setUid(cursor.getString(cursor.getColumnIndex("uid")));
            lastEvent.setEvent(cursor.getInt(cursor.getColumnIndex("event")));
            lastEvent.setTime(cursor.getString(cursor.getColumnIndex("time")));
            cursor.close();
            db.close();
            return lastEvent;
        }
        cursor.close();
        db.close();
        return null;
    }
}
