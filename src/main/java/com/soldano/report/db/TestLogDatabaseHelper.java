/*
 * Keeps one row of 0/1 checkpoint flags per entry in TEST_LOG.db, keyed by pack type, and turns
 * the rows for one pack type into the string map an upload takes. queryTestLogParams opens its own
 * helper at version 1, reads the matching rows in insertion order, and closes the database before
 * it builds the map.
 */
package com.soldano.report.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * The TEST_LOG table: one row of 0/1 checkpoint flags per resume, keyed by pack type.
 */
public class TestLogDatabaseHelper extends SQLiteOpenHelper {

    /** The pack type of a release build; its rows are deleted instead of uploaded. */
    public static final int PACK_TYPE_RELEASE = 1;

    /**
     * Column names copied into each JSON row, in schema order; a column added in onCreate reaches
     * the upload only if it is also listed here.
     */
    private static final String[] FLAGS = {"ON_INIT", "ON_CREATE", "ON_START", "ON_RESUME", "ON_REGISTER", "ON_PAY"};

    public TestLogDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE TEST_LOG (_id INTEGER PRIMARY KEY AUTOINCREMENT, PACK_TYPE INTEGER,"
                + " ON_INIT INTEGER DEFAULT 0, ON_CREATE INTEGER DEFAULT 0, ON_START INTEGER DEFAULT 0,"
                + " ON_RESUME INTEGER DEFAULT 0, ON_REGISTER INTEGER DEFAULT 0, ON_PAY INTEGER DEFAULT 0)");
    }

    /**
     * Does nothing, so raising the version leaves the existing table and its rows as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The upload fields: packType, gameId, pkid and data, a JSON array of the pack's rows.
     */
    public static HashMap<String, String> queryTestLogParams(Context context, int packType, String gameId, String pkid) {
        // A new helper on each call; getReadableDatabase runs onCreate on first use, so a fresh
        // install yields an empty array rather than an error.
        SQLiteDatabase db = new TestLogDatabaseHelper(context, "TEST_LOG.db", null, 1).getReadableDatabase();
        JSONArray rows = new JSONArray();
        // Ordered by _id so the array lists rows oldest first.
        Cursor cursor = db.query("TEST_LOG", null, "PACK_TYPE = ?", new String[]{String.valueOf(packType)}, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                JSONObject row = new JSONObject();
                row.put("PACK_TYPE", cursor.getInt(cursor.getColumnIndexOrThrow("PACK_TYPE")));
                for (String flag : FLAGS) {
                    row.put(flag, cursor.getInt(cursor.getColumnIndexOrThrow(flag)));
                }
                rows.put(row);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Closed in finally so the cursor and the database are released even when reading
            // throws.
            cursor.close();
            db.close();
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("packType", String.valueOf(packType));
        params.put("gameId", gameId);
        params.put("pkid", pkid);
        // For example, two rows for pack 2 give [{"PACK_TYPE":2,"ON_INIT":1,...},{...}], and no
        // rows give "[]".
        params.put("data", rows.toString());
        return params;
    }
}
