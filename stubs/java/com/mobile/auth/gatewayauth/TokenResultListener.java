// Stand-in for the number-auth SDK (one-tap phone login): the listener its helper and page report to.
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {
    void onTokenSuccess(String jsonResult);

    void onTokenFailed(String jsonResult);
}
