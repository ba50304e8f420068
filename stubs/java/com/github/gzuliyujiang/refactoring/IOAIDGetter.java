// Stand-in for the OAID library (gzu-liyujiang Android_CN_OAID, relocated package): the result
// listener of IDeviceId.doGet.
package com.github.gzuliyujiang.refactoring;

public interface IOAIDGetter {

    void onOAIDGetComplete(String result);

    void onOAIDGetError(Exception error);
}
