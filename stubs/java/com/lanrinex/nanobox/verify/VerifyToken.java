// Stand-in for the NaNoSDK host's login token: what the plug-in hands the host after a login.
package com.lanrinex.nanobox.verify;

public class VerifyToken {

    private String userId;
    private String accessToken;
    private String extraData;

    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getAccessToken() { return accessToken; }
    public void setAccessToken(String accessToken) { this.accessToken = accessToken; }
    public String getExtraData() { return extraData; }
    public void setExtraData(String extraData) { this.extraData = extraData; }

    @Override
    public String toString() {
        return "uid=" + userId + " token=" + accessToken + " extra=" + extraData;
    }
}
