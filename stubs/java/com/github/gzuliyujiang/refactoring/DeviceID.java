// Stand-in for the OAID library (gzu-liyujiang Android_CN_OAID, relocated package): with(context)
// gives a device stand-in that supports OAID and answers with an identifier it makes once per
// process.
package com.github.gzuliyujiang.refactoring;

import android.content.Context;

import java.util.UUID;

public class DeviceID {

    private static String oaid;

    public static IDeviceId with(Context context) {
        return new IDeviceId() {
            @Override
            public boolean supportOAID() {
                return true;
            }

            @Override
            public void doGet(IOAIDGetter getter) {
                if (oaid == null) {
                    oaid = UUID.randomUUID().toString();
                }
                getter.onOAIDGetComplete(oaid);
            }
        };
    }
}
