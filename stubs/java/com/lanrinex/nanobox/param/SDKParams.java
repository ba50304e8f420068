// Stand-in for the NaNoSDK host's plug-in settings; the plug-in reads none of them.
package com.lanrinex.nanobox.param;

public class SDKParams {
}
