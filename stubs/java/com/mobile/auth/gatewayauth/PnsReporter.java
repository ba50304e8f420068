// Stand-in for the number-auth SDK (one-tap phone login): the reporter getReporter() returns; with the
// logger enabled the helper logs its steps.
package com.mobile.auth.gatewayauth;

public class PnsReporter {
    boolean loggerEnable;

    public void setLoggerEnable(boolean enable) {
        loggerEnable = enable;
    }
}
