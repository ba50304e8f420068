/*
 * Keeps three levels in static fields for Unity to poll: battery percent, Wi-Fi level and mobile
 * signal level. InitPhoneStateListener seeds the Wi-Fi level from the current connection and
 * registers one receiver for battery and RSSI changes. It also posts a signal-strength listener
 * onto the main looper. The getters only read whatever value was last stored.
 */
package com.android.me.tool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

/**
 * Battery level (percent), Wi-Fi level (0-4) and mobile signal level (0-4) for the Unity side,
 * kept up to date by the listeners InitPhoneStateListener registers.
 */
public class PhoneState {

    /**
     * All three stay 0 until InitPhoneStateListener has run and a first update has arrived.
     */
    private static int batteryLevel = 0;
    private static int wifiLevel = 0;
    private static int netWorkLevel = 0;

    public static int GetBatteryLevel() {
        return batteryLevel;
    }

    public static int GetWifiState() {
        return wifiLevel;
    }

    public static int GetNetWorklevel() {
        return netWorkLevel;
    }

    public static void InitPhoneStateListener(Context ctx) {
        // Registering on the application context ties the receiver to the app rather than to the
        // calling activity.
        Context app = ctx.getApplicationContext();

        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        // ACTION_BATTERY_CHANGED is sticky, so the latest battery state reaches onReceive soon
        // after registration.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                    int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                    int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                    // Integer percent, e.g. level 45 of scale 50 gives 45 * 100 / 50 = 90.
                    batteryLevel = level * 100 / scale;
                } else {
                    // Any action other than the battery one is the RSSI change. Five buckets give
                    // levels 0 to 4, and a missing RSSI defaults to -127, which maps to 0.
                    wifiLevel = WifiManager.calculateSignalLevel(intent.getIntExtra(WifiManager.EXTRA_NEW_RSSI, -127), 5);
                }
            }
        }, filter);

        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null) {
            // Seeding from the current connection gives a real level before the first RSSI
            // broadcast arrives.
            wifiLevel = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 5);
        }

        // PhoneStateListener needs a looper; Unity calls in from its own thread.
        final TelephonyManager telephonyManager = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                telephonyManager.listen(new PhoneStateListener() {
                    @Override
                    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                        // getLevel gives a value from 0 to 4.
                        netWorkLevel = signalStrength.getLevel();
                    }
                }, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
            }
        });
    }
}
