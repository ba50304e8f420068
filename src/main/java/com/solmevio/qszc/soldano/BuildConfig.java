package com.solmevio.qszc.soldano;

public final class BuildConfig {
    public static final String gameUrl="https://h5.game.example/web-mobile-release3/";
    public static final String gameSource="soldano_android";
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.solmevio.qszc.soldano.syzn";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "player";
    public static final int VERSION_CODE = 3;
    public static final String VERSION_NAME = "3.0.0.21062816";
}
