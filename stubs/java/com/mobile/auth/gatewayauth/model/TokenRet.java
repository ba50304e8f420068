// Stand-in for the number-auth SDK (one-tap phone login): a result JSON ({code, msg, token}) as an object.
package com.mobile.auth.gatewayauth.model;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenRet {
    private String code;
    private String msg;
    private String token;

    public static TokenRet fromJson(String json) {
        TokenRet ret = new TokenRet();
        try {
            JSONObject jo = new JSONObject(json);
            ret.code = jo.optString("code");
            ret.msg = jo.optString("msg");
            ret.token = jo.optString("token");
        } catch (JSONException e) {
            ret.code = "";
            ret.msg = json;
        }
        return ret;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getToken() {
        return token;
    }
}
