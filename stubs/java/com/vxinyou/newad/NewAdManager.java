// Stand-in for the ad SDK (com.vxinyou.newad): init reads the device OAID through the OAID library
// and hands it to the listener.
package com.vxinyou.newad;

import android.content.Context;

import com.github.gzuliyujiang.refactoring.DeviceID;
import com.github.gzuliyujiang.refactoring.IOAIDGetter;

public class NewAdManager {

    private static NewAdManager instance;

    public static NewAdManager getInstance() {
        if (instance == null) {
            instance = new NewAdManager();
        }
        return instance;
    }

    public void init(Context context, String appName, boolean debug, final NewAdInitListener listener) {
        DeviceID.with(context).doGet(new IOAIDGetter() {
            @Override
            public void onOAIDGetComplete(String oaid) {
                listener.onGetOaid(oaid);
            }

            @Override
            public void onOAIDGetError(Exception error) {
            }
        });
    }
}
