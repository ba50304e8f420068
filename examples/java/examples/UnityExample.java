/*
 * Calls the DeviceUtil statics the Unity game uses on a Robolectric activity and prints each
 * result. These cover device and carrier details, the battery and signal levels after a battery
 * broadcast, the OAID, app-launch intents, and a web dialog that is opened and then closed.
 * UnityPlayer.currentActivity is set first, and the main looper is idled after the steps that need
 * posted work to run.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import com.android.me.tool.DeviceUtil;
import com.android.me.tool.MyProxyApplication;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Does the Unity game's part: calls DeviceUtil's statics on a Robolectric activity and prints what
 * they return and what Unity received ("[Unity]" lines come from the UnityPlayer stand-in).
 * Run: mvn -q -o -Pexamples test -Dtest=UnityExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        // Runs the application attach step before any DeviceUtil call reads the OAID.
        new MyProxyApplication().onProxyAttachBaseContext(activity.getApplication());
        System.out.println("OAID from the ad SDK at attach: " + DeviceUtil.GetOAID());

        System.out.println("operator: '" + DeviceUtil.getProvidersName(activity) + "', phone: '"
                + DeviceUtil.getPhoneNumber(activity) + "', imei: '" + DeviceUtil.getImei(activity) + "'");
        System.out.println("country: " + DeviceUtil.getCountryCode(activity) + ", model: " + DeviceUtil.getPhoneType()
                + ", " + DeviceUtil.getDeviceType() + ", emulator: " + DeviceUtil.isEmulator());

        DeviceUtil.InitPhoneStateListener(activity);
        // Sends a sticky battery broadcast with level 80 of scale 100, which is 80 percent.
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        // Idling delivers the broadcast and any posted work before the levels are read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("battery: " + DeviceUtil.GetCurBatteryVal() + "%, wifi level: " + DeviceUtil.GetWifiLevel()
                + ", mobile level: " + DeviceUtil.GetMobilePhoneNetWorkLevel());

        DeviceUtil.InitOAID(activity);
        System.out.println("GetOAID: " + DeviceUtil.GetOAID());
        DeviceUtil.needScreenshot();
        DeviceUtil.onScreenshotSuccess("/sdcard/Pictures/shot.png");

        DeviceUtil.LaunchAppDetail(activity, "market://details?id=" + activity.getPackageName(), "");
        // getNextStartedActivity pops the intent started by the previous call, or gives null if
        // none was started.
        System.out.println("started: " + shadowOf(activity).getNextStartedActivity());
        DeviceUtil.OpenPackage(activity, activity.getPackageName());
        System.out.println("started: " + shadowOf(activity).getNextStartedActivity());

        // Width and height are shares of the screen, 0.8 and 0.6 here, and the last argument is
        // the close button's label.
        DeviceUtil.OpenUrlWindw(activity, 0.8f, 0.6f, "https://h5.game.example/notice.html", "关闭");
        // Idling runs whatever was posted to the main looper before the latest dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("web dialog showing: " + dialog.isShowing() + ", closing it");
        // Dismissing and idling again lets the close notification run before Unity's messages are
        // printed.
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Unity received: " + UnityPlayer.sent);
    }
}
