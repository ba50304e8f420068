// Stand-in for the ad SDK (com.vxinyou.newad): its init listener, handed the device OAID.
package com.vxinyou.newad;

public interface NewAdInitListener {

    void onGetOaid(String oaid);
}
