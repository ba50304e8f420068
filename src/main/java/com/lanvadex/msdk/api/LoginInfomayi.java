package com.lanvadex.msdk.api;

/**
 * The fields of a login request, and the session state of the logged-in user.
 * The game settings (gameId, plamId, channel, areaId, pkid, aid) are process-wide: the put methods
 * of each request write them, and ZSwanCore.init sets them first.
 */
public class LoginInfomayi {

    /**
     * Empty until a login sets them. An empty token counts as logged out, and the play-time tick
     * stops on it.
     */
    public static String zhognshangPhone = "";
    public static String zhognshangAccount = "";
    /**
     * The play-time tick compares its uid with this value, so a switch of account ends the old
     * count.
     */
    public static String zhognshangUid = "";
    public static String zhognshangToken = "";
    /** Age of the logged-in user, -1 when unknown. */
    public static int age = -1;

    /**
     * Shared by every instance. A put on any request overwrites the value for all of them, and the
     * last writer wins.
     */
    public static String gameId = "";
    public static String plamId = "";
    public static String channel = "";
    public static String areaId = "";
    public static String pkid = "";
    public static String aid = "";

    /**
     * These belong to each request and default to "".
     */
    private String userName = "";
    private String pwWord = "";
    private String thisIp = "";
    private String pdata = "";

    public static String getAid() {
        return aid;
    }

    public static String getPkid() {
        return pkid;
    }

    public void putUserName(String userName) {
        this.userName = userName;
    }

    /** The password as encoded by OutilTool.encryptByPublic, or "". */
    public void putpwWord(String pwWord) {
        this.pwWord = pwWord;
    }

    public void putthisIp(String thisIp) {
        this.thisIp = thisIp;
    }

    /**
     * Writes the static field, not this instance.
     */
    public void putgameId(String gameId) {
        LoginInfomayi.gameId = gameId;
    }

    public void putplamId(String plamId) {
        LoginInfomayi.plamId = plamId;
    }

    public void putchannel(String channel) {
        LoginInfomayi.channel = channel;
    }

    public void putareaId(String areaId) {
        LoginInfomayi.areaId = areaId;
    }

    public void putPkid(String pkid) {
        LoginInfomayi.pkid = pkid;
    }

    public void putPdata(String pdata) {
        this.pdata = pdata;
    }

    public String getUserName() {
        return userName;
    }

    public String getPwWord() {
        return pwWord;
    }

    public String getThisIp() {
        return thisIp;
    }

    public String getPdata() {
        return pdata;
    }
}
