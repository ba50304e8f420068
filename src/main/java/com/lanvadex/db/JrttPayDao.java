/*
 * Persists payment records in tb_jrtt_pay, reads back the most recent ones, and deletes them by
 * order id. saveJrttPayData stamps each row with the current time. getJrttPayDatas uses that time
 * to return at most twenty rows, newest first.
 */
package com.lanvadex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanvadex.msdk.BaseZHwanCore;

import java.util.ArrayList;
import java.util.List;

public class JrttPayDao {

    private DBHelper dbHelper = null;
    private String tableName = "tb_jrtt_pay";


    public JrttPayDao(Context context) {
        dbHelper = new DBHelper(context);
    }


    public List<JrttPayBean> getJrttPayDatas() {

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // Example: with 25 stored rows this returns the 20 with the largest createTime, from
        // newest to oldest. An empty table gives an empty list.
        String sql = "select * from " + tableName + " order by createTime desc limit 20";

        Cursor cursor = db.rawQuery(sql, null);

        List<JrttPayBean> list = new ArrayList<>();

        while (cursor.moveToNext()) {

            JrttPayBean payData = new JrttPayBean();
            // Columns are read by position, which relies on select * returning them in
            // create-table order: _id, orderId, goodDes, goodName, goodId, goodNum, payType,
            // money, createTime.
            payData.set_id(cursor.getInt(0));
            payData.setOrderId(cursor.getString(1));
            payData.setGoodDes(cursor.getString(2));
            payData.setGoodName(cursor.getString(3));
            payData.setGoodId(cursor.getString(4));
            payData.setGoodNum(cursor.getInt(5));
            payData.setPayType(cursor.getString(6));
            payData.setMomey(cursor.getInt(7));
            payData.setCreateTime(cursor.getLong(8));

            BaseZHwanCore.sendLog("------------------------>" + payData.getCreateTime());
            list.add(payData);
        }

        BaseZHwanCore.sendLog(list.toString());

        cursor.close();
        return list;
    }

    /**
     * 保存数据
     *
     * @param payData 要保存的支付数据
     */
    public void saveJrttPayData(JrttPayBean payData) {

        BaseZHwanCore.sendLog(payData.toString());

        // Any exception while opening the database or inserting is caught and only logged, so the
        // caller gets no signal that the row was not saved.
        try {
            BaseZHwanCore.sendLog("保存上报数据开始...");
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("orderId", payData.getOrderId());
            values.put("goodDes", payData.getGoodDes());
            values.put("goodName", payData.getGoodName());
            values.put("goodId", payData.getGoodId());
            values.put("goodNum", payData.getGoodNum());
            values.put("payType", payData.getPayType());
            values.put("money", payData.getMomey());
            // createTime comes from the clock at save time, not from the bean, and is in
            // milliseconds.
            values.put("createTime", System.currentTimeMillis());
            db.insert(tableName, null, values);
            values.clear();
            db.close();
            BaseZHwanCore.sendLog("保存上报数据完成");
        } catch (Exception e) {
            BaseZHwanCore.sendLog("保存上报数据发生异常...");
        }


    }


    public void deleteJrttPayData(String orderId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            // orderId is bound as a parameter. Nothing makes it unique in the table, so every row
            // with that order id is removed.
            db.execSQL("delete from " + tableName + " where orderId = ?", new Object[]{orderId});
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
