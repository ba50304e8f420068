// Stand-in for the OAID library (gzu-liyujiang Android_CN_OAID, relocated package): one device
// maker's OAID source.
package com.github.gzuliyujiang.refactoring;

public interface IDeviceId {

    boolean supportOAID();

    void doGet(IOAIDGetter getter);
}
