package com.lanvadex.msdk.api;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.lanvadex.db.DeviceMonitorBean;
import com.lanvadex.db.DeviceMonitorDao;
import com.lanvadex.means.OutilInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * Keeps a record of the device each user logs in on.
 */
public class DeviceMonitorUtil {

    /**
     * Stores the device of this login: model, screen, ANDROID_ID, the device id the SDK holds
     * (imei, kept in the idfa column), OS version, local IPv4 address, network operator and time
     * in seconds.
     */
    public static void recordDevice(Context context, String uid, String imei) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        DeviceMonitorBean bean = new DeviceMonitorBean();
        bean.setUid(uid);
        bean.setDevice(Build.BRAND + " " + Build.MODEL);
        // Width by height in pixels, as in "1080x2340".
        bean.setScreen(dm.widthPixels + "x" + dm.heightPixels);
        // A new OutilInfo is built on each call.
        bean.setAndroidId(new OutilInfo().getZsandroidid(context));
        bean.setIdfa(imei);
        bean.setOsVersion(Build.VERSION.RELEASE);
        bean.setIp(localIp());
        // The telephony service can be missing; the operator is then stored as an empty string.
        bean.setMno(tm == null ? "" : tm.getNetworkOperatorName());
        bean.setTime(String.valueOf(System.currentTimeMillis() / 1000));
        new DeviceMonitorDao(context).insertDeviceData(bean);
    }

    /**
     * Returns the first non-loopback IPv4 address, taking interfaces and their addresses in the
     * order they are listed. Returns "" when there is none or when the interfaces cannot be
     * listed.
     */
    private static String localIp() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            return "";
        }
        return "";
    }
}
