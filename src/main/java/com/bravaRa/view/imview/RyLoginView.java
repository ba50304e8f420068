package com.bravaRa.view.imview;

import android.os.Bundle;

import com.lanvadex.msdk.api.listener.TgPlatFormListener;

/**
 * What the login presenter reports back to the screen that asked it.
 */
public interface RyLoginView {

    /**
     * Success callbacks carry their result in a Bundle; setOnfailture carries a code and a message
     * instead.
     */
    void loginOnsuccess(TgPlatFormListener listener, Bundle bundle);

    void registOnsuccess(TgPlatFormListener listener, Bundle bundle);

    void findTempAccountSuccess(Bundle bundle);

    void setAutoAccount(TgPlatFormListener listener, Bundle bundle, String name, String pass);

    void setOnfailture(int code, String msg);
}
