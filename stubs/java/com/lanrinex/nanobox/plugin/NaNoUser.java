// Stand-in for the NaNoSDK host's user-plug-in manager: keeps the active plug-in in userPlugin,
// which DeviceUtil.jumpToOtherGames reads by reflection.
package com.lanrinex.nanobox.plugin;

import com.lanrinex.nanobox.NaNoUserAdapter;

public class NaNoUser {

    private static NaNoUser instance;

    private NaNoUserAdapter userPlugin;

    public static NaNoUser getInstance() {
        if (instance == null) {
            instance = new NaNoUser();
        }
        return instance;
    }

    /** The host hands over the user plug-in it created. */
    public void setUserPlugin(NaNoUserAdapter plugin) {
        userPlugin = plugin;
    }
}
