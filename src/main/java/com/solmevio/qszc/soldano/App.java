/*
 * Runs the ZsAplication setup first, then syncs AppUtils' debug flag from this application.
 */
package com.solmevio.qszc.soldano;

import com.solmevio.qszc.util.AppUtils;
import com.lanvadex.msdk.api.sdk.ZsAplication;

public class App extends ZsAplication {

    @Override
    public void onCreate() {
        super.onCreate();

        AppUtils.syncIsDebug(this);
    }
}
