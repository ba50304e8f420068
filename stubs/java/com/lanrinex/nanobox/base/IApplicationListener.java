// Stand-in for the NaNoSDK host's Application proxy listener: the host Application calls it
// from attachBaseContext, onConfigurationChanged, onCreate and onTerminate.
package com.lanrinex.nanobox.base;

import android.content.Context;
import android.content.res.Configuration;

public interface IApplicationListener {

    void onProxyAttachBaseContext(Context context);

    void onProxyConfigutationChanged(Configuration configuration);

    void onProxyCreate();

    void onProxyTerminate();
}
