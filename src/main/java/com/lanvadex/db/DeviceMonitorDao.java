/*
 * Stores device snapshots in the device_monitor table and reads them back as beans, either every
 * row or just the last one, and updates rows by their flag column. The insert and the full read
 * each open a database from this object's DBHelper and close it afterwards. queryLastDeviceData is
 * built on queryAllDeviceData, so it reads the whole table to return one row.
 */
package com.lanvadex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanvadex.msdk.BaseZHwanCore;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据访问层
 */
public class DeviceMonitorDao {

    private final String table = "device_monitor";

    private final DBHelper dbHelper;

    public DeviceMonitorDao(Context context) {
        dbHelper = new DBHelper(context);
    }

    // 上报数据保存
    public void insertDeviceData(DeviceMonitorBean deviceData) {
        BaseZHwanCore.sendLog("DEVICE_INSERT: " + deviceData.toString());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("uid", deviceData.getUid());
        values.put("device", deviceData.getDevice());
        values.put("screen", deviceData.getScreen());
        values.put("android_id", deviceData.getAndroidId());
        values.put("idfa", deviceData.getIdfa());
        values.put("os_version", deviceData.getOsVersion());
        values.put("ip", deviceData.getIp());
        values.put("mno", deviceData.getMno());
        values.put("time", deviceData.getTime());
        // flag and md5 are not supplied, so new rows take the table defaults: flag 0 and the md5
        // value fixed when the table was created.
        db.insert(table, null, values);
        values.clear();
        db.close();
    }

    /**
     * 循环取出全部的设备信息列表
     *
     * @return 设备信息列表
     */
    public List<DeviceMonitorBean> queryAllDeviceData() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query(table, null, null, null, null, null, null);
        List<DeviceMonitorBean> monitorList = new ArrayList<>();
        // On an empty table moveToFirst is false, so the loop is skipped and an empty list, never
        // null, is returned.
        if (cursor.moveToFirst()) {
            do {
                DeviceMonitorBean deviceMonitor = new DeviceMonitorBean();
                deviceMonitor.setUid(cursor.getString(cursor.getColumnIndex("uid")));
                deviceMonitor.setDevice(cursor.getString(cursor.getColumnIndex("device")));
                deviceMonitor.setScreen(cursor.getString(cursor.getColumnIndex("screen")));
                deviceMonitor.setAndroidId(cursor.getString(cursor.getColumnIndex("android_id")));
                deviceMonitor.setIdfa(cursor.getString(cursor.getColumnIndex("idfa")));
                deviceMonitor.setOsVersion(cursor.getString(cursor.getColumnIndex("os_version")));
                deviceMonitor.setIp(cursor.getString(cursor.getColumnIndex("ip")));
                deviceMonitor.setMno(cursor.getString(cursor.getColumnIndex("mno")));
                // Unlike insertDeviceData, the read also fills flag and md5 from their columns.
                deviceMonitor.setFlag(cursor.getInt(cursor.getColumnIndex("flag")));
                deviceMonitor.setMd5(cursor.getString(cursor.getColumnIndex("md5")));
                deviceMonitor.setTime(cursor.getString(cursor.getColumnIndex("time")));
                monitorList.add(deviceMonitor);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return monitorList;
    }

    /**
     * 取出最后一条记录
     *
     * @return 最后一条设备信息，没有记录时为null
     */
    public DeviceMonitorBean queryLastDeviceData() {
        List<DeviceMonitorBean> deviceList = queryAllDeviceData();
        // The list from queryAllDeviceData is never null, so only the empty check matters. With no
        // sort clause, the last element is the last row in query order.
        if (deviceList != null && !deviceList.isEmpty()) {
            return deviceList.get(deviceList.size() - 1);
        }
        return null;
    }

    /**
     * 重置所有发送状态flag
     */
    public void resetAllFlag() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Sets flag to 1 on every row whose flag is still 0 and leaves rows holding any other
        // value unchanged.
        values.put("flag", 1);
        db.update(table, values, "flag = ?", new String[]{"0"});
    }
}
