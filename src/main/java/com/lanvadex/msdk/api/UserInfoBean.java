/*
 * Mutable holder for one saved login. String fields stay null until set and istemp stays false,
 * since SPUtils fills only the account fields or only the phone fields.
 */
package com.lanvadex.msdk.api;

/**
 * One saved account (account, password, istemp) or saved phone (phone, token) of the login lists.
 */
public class UserInfoBean {

    private String account;
    private String password;
    private String phone;
    private String token;
    private boolean istemp;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean getIstemp() {
        return istemp;
    }

    public void setIstemp(boolean istemp) {
        this.istemp = istemp;
    }

    @Override
    public String toString() {
        // Leaves out password and token, so logging a bean shows only account, phone and istemp.
        return "{ account=" + account + ", phone=" + phone + ", istemp=" + istemp + " }";
    }
}
