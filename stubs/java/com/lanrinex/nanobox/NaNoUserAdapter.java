// Stand-in for the NaNoSDK host's user plug-in base: every call does nothing until a plug-in
// overrides it.
package com.lanrinex.nanobox;

import com.lanrinex.nanobox.param.UserExtraData;
import com.lanrinex.nanobox.verify.LoginResult;

public class NaNoUserAdapter {

    public boolean isSupportMethod(String methodName) {
        return false;
    }

    public void login() {
    }

    public void logout() {
    }

    public void exit() {
    }

    public void submitExtraData(UserExtraData data) {
    }

    public void onPostAuth(int code, LoginResult result) {
    }
}
