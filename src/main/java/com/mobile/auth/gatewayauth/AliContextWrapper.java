package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * The context the number-auth helper is built on: it presents the package name set as
 * phone_auth_package, the one the server's number-auth key was issued for.
 */
public class AliContextWrapper extends ContextWrapper {
    private final String packageName;

    public AliContextWrapper(Context base, String packageName) {
        super(base);
        this.packageName = packageName;
    }

    @Override
    public String getPackageName() {
        // Only the package name changes; every other call goes to the base context, as
        // ContextWrapper does.
        return packageName;
    }
}
