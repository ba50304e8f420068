/*
 * A mutable holder for app id, channel and app name. Every field starts null, and each getter
 * returns what its setter last stored, with no checks.
 */
package com.soldano.report.bean;

/**
 * App id, channel and app name from ZSmultil.
 */
public class ChannelBean {

    private String appId;
    private String channel;
    private String appName;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }
}
