// Stand-in for the NaNoSDK host's verification result; the plug-in reads none of it.
package com.lanrinex.nanobox.verify;

public class LoginResult {
}
