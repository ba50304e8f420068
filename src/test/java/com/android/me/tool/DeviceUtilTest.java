/*
 * Robolectric tests for DeviceUtil. It reads telephony, locale and emulator facts and tracks
 * battery, wifi and mobile signal levels from broadcasts and listeners. It sends OAID and
 * screenshot notices to Unity as callback strings, starts intents for store links and packages,
 * shows a sized web dialog, and calls a plugin's jump method by reflection. UnityPlayer.sent
 * records every string sent to Unity, so the tests check its last entry.
 */
package com.android.me.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.lanrinex.nanobox.NaNoUserAdapter;
import com.lanrinex.nanobox.extra.Screenshot;
import com.lanrinex.nanobox.plugin.NaNoUser;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Throws if nothing has been sent yet, so call it only after an action that should send a
     * message.
     */
    private String lastToUnity() {
        return UnityPlayer.sent.get(UnityPlayer.sent.size() - 1);
    }

    @Test
    public void deviceFactsAreEmptyWhereTheDeviceHasNone() {
        // With no subscriber id, line number or device id set, each getter must return an empty
        // string, not null.
        ShadowTelephonyManager tm = shadowOf(app.getSystemService(TelephonyManager.class));
        assertEquals("", DeviceUtil.getProvidersName(app));
        assertEquals("", DeviceUtil.getPhoneNumber(app));
        assertEquals("", DeviceUtil.getImei(app));
        // The provider is expected to be the first five digits of the subscriber id (46001 here),
        // and the expected phone number has the country prefix dropped.
        tm.setSubscriberId("460011234567890");
        tm.setLine1Number("+8613800000000");
        tm.setDeviceId("860000000000001");
        assertEquals("46001", DeviceUtil.getProvidersName(app));
        assertEquals("13800000000", DeviceUtil.getPhoneNumber(app));
        assertEquals("860000000000001", DeviceUtil.getImei(app));
        // A subscriber id whose prefix the util does not map must give an empty provider, not the
        // raw prefix.
        tm.setSubscriberId("310260000000000");
        assertEquals("", DeviceUtil.getProvidersName(app));
        // The country code follows the region in the resource qualifiers, here US.
        RuntimeEnvironment.setQualifiers("en-rUS");
        assertEquals("US", DeviceUtil.getCountryCode(app));
        // no /system/bin/cat here and no emulator marker file
        assertFalse(DeviceUtil.isEmulator());
        // When no emulator sign is found, the device type is reported as RealMachine.
        assertEquals("RealMachine", DeviceUtil.getDeviceType());
    }

    @Test
    public void phoneStateLevelsComeFromTheDevice() {
        // Registers the listeners, then idles the looper so they are in place before any broadcast
        // arrives.
        DeviceUtil.InitPhoneStateListener(app);
        shadowOf(Looper.getMainLooper()).idle();
        // Battery is level over scale as a percentage: 110 / 200 × 100 = 55.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 110).putExtra(BatteryManager.EXTRA_SCALE, 200));
        // An RSSI of -50 dBm is expected to map to wifi level 4.
        app.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NEW_RSSI, -50));
        SignalStrength signal = SignalStrengthBuilder.newBuilder().setCellSignalStrengths(
                Collections.singletonList(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-60).build())).build();
        shadowOf(app.getSystemService(TelephonyManager.class)).setSignalStrength(signal);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(55, DeviceUtil.GetCurBatteryVal());
        assertEquals(4, DeviceUtil.GetWifiLevel());
        // The mobile level must match the framework's own level for the injected strength, and the
        // next check makes sure that level is above 0, so a default of 0 cannot pass.
        assertEquals(signal.getLevel(), DeviceUtil.GetMobilePhoneNetWorkLevel());
        assertTrue(signal.getLevel() > 0);
    }

    @Test
    public void oaidAndScreenshotsReachUnityAndTheHost() {
        // Cleared so that InitOAID has to fetch the id again instead of returning a cached one.
        DeviceUtil.sOAID = "";
        DeviceUtil.InitOAID(app);
        String oaid = DeviceUtil.GetOAID();
        assertFalse(oaid.isEmpty());
        // The id reaches Unity inside an OnGetOaidSuc call.
        assertEquals("(from_android_callback).OnGetOaidSuc(" + oaid + ")", lastToUnity());
        // Cleared again to show that the proxy application's attach step also fills in the same
        // OAID.
        DeviceUtil.sOAID = "";
        new MyProxyApplication().onProxyAttachBaseContext(app);
        assertEquals(oaid, DeviceUtil.GetOAID());

        DeviceUtil.needScreenshot();
        assertEquals("(from_android_callback).NotifyScreenshot()", lastToUnity());
        // The screenshot path is passed on to Screenshot unchanged.
        DeviceUtil.onScreenshotSuccess("/sdcard/shot.png");
        assertEquals("/sdcard/shot.png", Screenshot.lastPath);
    }

    @Test
    public void openThingsStartIntentsAndTheWebDialog() {
        // The store intent keeps the given URL as its data and targets the given store package.
        DeviceUtil.LaunchAppDetail(app, "market://details?id=com.example.game", "com.android.vending");
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.example.game", market.getDataString());
        assertEquals("com.android.vending", market.getPackage());
        // This app's own package starts its launcher activity; an uninstalled package starts
        // nothing and does not throw.
        DeviceUtil.OpenPackage(app, app.getPackageName());
        assertEquals("com.solmevio.qszc.soldano.MainActivity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        DeviceUtil.OpenPackage(app, "com.example.not.installed");
        assertNull(shadowOf(app).getNextStartedActivity());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // An empty URL must show no dialog at all.
        DeviceUtil.OpenUrlWindw(activity, 0.8f, 0.5f, "", "关闭");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        DeviceUtil.OpenUrlWindw(activity, 0.8f, 0.5f, "http://127.0.0.1/page.html", "关闭");
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog width is the screen width times the given fraction, cut to an int.
        assertEquals((int) (activity.getResources().getDisplayMetrics().widthPixels * 0.8f),
                dialog.getWindow().getAttributes().width);
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // Dismissing the dialog is expected to send OpenUrlWindwCallBack to Unity.
        assertEquals("(AndroidExtraUtil).OpenUrlWindwCallBack(test)", lastToUnity());
    }

    /**
     * A plugin whose jumpToOtherGames records that it ran, so the reflective call can be seen.
     */
    public static class Jumper extends NaNoUserAdapter {
        static boolean jumped;

        public void jumpToOtherGames() {
            jumped = true;
        }
    }

    @Test
    public void jumpToOtherGamesCallsTheActivePluginByReflection() {
        NaNoUser.getInstance().setUserPlugin(new Jumper());
        // The named class lacks the method, so nothing is called and Jumper.jumped stays false.
        DeviceUtil.jumpToOtherGames("com.lanrinex.nanobox.SoldaNoUser"); // has no such method
        assertFalse(Jumper.jumped);
        DeviceUtil.jumpToOtherGames(Jumper.class.getName());
        assertTrue(Jumper.jumped);
    }
}
