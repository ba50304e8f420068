package com.lanvadex.msdk.api;

/**
 * Pack settings, set by ZSwanCore.init from ZSmultil.
 */
public class ZsConfig {

    /** Pack type; TestLogDatabaseHelper.PACK_TYPE_RELEASE marks a release pack. */
    public static int packType;

    public static String pkid = "";
}
