package com.lanvadex.msdk.api;

/**
 * The login stored on the device (OutilTool.setLoginInfo / getUserInfo).
 */
public class UserInfo {

    /**
     * Both values are fixed at construction and stored without checks.
     */
    private final String uid;
    private final String account;

    public UserInfo(String uid, String account) {
        this.uid = uid;
        this.account = account;
    }

    public String getUid() {
        return uid;
    }

    public String getAccount() {
        return account;
    }
}
