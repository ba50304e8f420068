/*
 * Plain holder with one getter and one setter per field and no checks. Strings start as null and
 * flag starts as 0 until their setters run. toString lists all eleven fields in declaration order
 * and prints unset strings as null.
 */
package com.lanvadex.db;

/**
 * One row of device_monitor: the device a user logged in on.
 */
public class DeviceMonitorBean {

    private String uid;
    private String device;
    private String screen;
    private String androidId;
    private String idfa;
    private String osVersion;
    private String ip;
    private String mno;
    /**
     * Kept as text, so its format is whatever the caller supplies.
     */
    private String time;
    /**
     * The class puts no range on this value and reads no meaning from it.
     */
    private int flag;
    /**
     * Stored as given; nothing here computes it or checks it against the other fields.
     */
    private String md5;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getScreen() {
        return screen;
    }

    public void setScreen(String screen) {
        this.screen = screen;
    }

    public String getAndroidId() {
        return androidId;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public String getIdfa() {
        return idfa;
    }

    public void setIdfa(String idfa) {
        this.idfa = idfa;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getMno() {
        return mno;
    }

    public void setMno(String mno) {
        this.mno = mno;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    @Override
    public String toString() {
        return "{ uid=" + uid + ", device=" + device + ", screen=" + screen + ", androidId=" + androidId + ", idfa=" + idfa + ", osVersion=" + osVersion + ", ip=" + ip + ", mno=" + mno + ", time=" + time + ", flag=" + flag + ", md5=" + md5 + " }";
    }
}
