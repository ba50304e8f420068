/*
 * Plain holder with one getter and one setter per field and no other logic. Setters store exactly
 * what they are given, with no checks, trimming or conversion.
 */
package com.lanvadex.msdk.api;

/**
 * SDK settings of this game (filled by ZSwanCore.init from ZSmultil) and the figures of the last
 * login that the login statistics send.
 */
public class InitBeanmayi {

    /**
     * Every String field starts as "", so a getter returns null only after its setter was handed
     * null.
     */
    private String gameid = "";
    private String pkid = "";
    private String platform = "";
    private String appid = "";
    private String channel = "";
    private String pcid = "";
    private String version = "";
    private String area = "";
    private String adid = "";
    private String wifiIp = "";
    private String imei = "";
    private String server = "";
    private String roleid = "";

    /**
     * The long fields start at Java's default of 0, so an unset figure reads as 0, not as "".
     */
    private long logintime1;
    private long logintime2;
    /**
     * Unlike logintime1 and logintime2, this one is held as a String and starts as "".
     */
    private String logintime3 = "";
    private long loginmemory1;
    private long loginmemory2;
    /** "1" when the last login succeeded, "0" when it failed. */
    private String status = "";
    /** The reduced JSON of the last login result, or its failure message. */
    private String oufo = "";

    public String getGameid() {
        return gameid;
    }

    public void setGameid(String gameid) {
        this.gameid = gameid;
    }

    public String getPkid() {
        return pkid;
    }

    public void setPkid(String pkid) {
        this.pkid = pkid;
    }

    /**
     * Several accessors, such as getplatform, getchannel, getversion and getarea, keep a lowercase
     * letter after get/set; callers must use these exact names.
     */
    public String getplatform() {
        return platform;
    }

    public void setplatform(String platform) {
        this.platform = platform;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getchannel() {
        return channel;
    }

    public void setchannel(String channel) {
        this.channel = channel;
    }

    public String getPcid() {
        return pcid;
    }

    public void setPcid(String pcid) {
        this.pcid = pcid;
    }

    public String getversion() {
        return version;
    }

    public void setversion(String version) {
        this.version = version;
    }

    public String getarea() {
        return area;
    }

    public void setarea(String area) {
        this.area = area;
    }

    public String getAdid() {
        return adid;
    }

    public void setAdid(String adid) {
        this.adid = adid;
    }

    public String getWifiIp() {
        return wifiIp;
    }

    public void setWifiIp(String wifiIp) {
        this.wifiIp = wifiIp;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getRoleid() {
        return roleid;
    }

    public void setRoleid(String roleid) {
        this.roleid = roleid;
    }

    public long getLogintime1() {
        return logintime1;
    }

    public void setLogintime1(long logintime1) {
        this.logintime1 = logintime1;
    }

    public long getLogintime2() {
        return logintime2;
    }

    public void setLogintime2(long logintime2) {
        this.logintime2 = logintime2;
    }

    public String getLogintime3() {
        return logintime3;
    }

    public void setLogintime3(String logintime3) {
        this.logintime3 = logintime3;
    }

    public long getLoginmemory1() {
        return loginmemory1;
    }

    public void setLoginmemory1(long loginmemory1) {
        this.loginmemory1 = loginmemory1;
    }

    public long getLoginmemory2() {
        return loginmemory2;
    }

    public void setLoginmemory2(long loginmemory2) {
        this.loginmemory2 = loginmemory2;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Any string is accepted; nothing here limits status to "1" or "0".
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public String getOufo() {
        return oufo;
    }

    /**
     * Stored as given, whether it holds the reduced JSON text or a failure message.
     */
    public void setOufo(String oufo) {
        this.oufo = oufo;
    }
}
