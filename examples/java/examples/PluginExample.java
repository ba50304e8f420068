/*
 * Runs the host side of the SoldaNoUser plug-in on a Robolectric activity. It installs the
 * plug-in, then walks it through login, role data, payment, logout and exit, and drives the host's
 * activity callback from start to destroy. The SdkServer's address is put into the sdk.base_domain
 * property in a @BeforeClass step, ahead of the test body. Each asynchronous step is followed by
 * await, and tap clicks dialog views by their resource names.
 */
package examples;

import android.app.Activity;
import android.app.Dialog;

import com.bravaRa.view.RyConversionAccountRegisterDialog;
import com.bravaRa.view.RyWebViewDialog;
import com.lanrinex.nanobox.ActivityCallbackAdapter;
import com.lanrinex.nanobox.NaNoSDK;
import com.lanrinex.nanobox.SoldaNoSDK;
import com.lanrinex.nanobox.SoldaNoUser;
import com.lanrinex.nanobox.param.PayParams;
import com.lanrinex.nanobox.param.UserExtraData;
import com.lanrinex.nanobox.plugin.NaNoUser;
import com.lanvadex.means.ResourceUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import standin.SdkServer;

/**
 * Does the NaNoSDK host's part: creates the SoldaNoUser plug-in on a Robolectric activity, drives
 * its activity callback and calls it, against the SDK server stand-in. "[NaNoSDK host]" lines are
 * what the host received. Run: mvn -q -o -Pexamples test -Dtest=PluginExample
 */
@RunWith(RobolectricTestRunner.class)
public class PluginExample {

    @BeforeClass
    public static void startServer() {
        SdkServer server = new SdkServer(0).start();
        System.setProperty("sdk.base_domain", server.baseUrl()); // before any SDK class loads
    }

    @Test
    public void run() throws Exception {
        // setup() takes the activity through create, start and resume, so dialogs can be shown on
        // it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NaNoSDK host = NaNoSDK.getInstance();
        host.setActivity(activity);
        SoldaNoUser user = new SoldaNoUser(activity);
        NaNoUser.getInstance().setUserPlugin(user);
        // The host's callback is driven by hand: onStart and onResume here, and onPause, onStop
        // and onDestroy at the end, in the order a real activity would call them.
        ActivityCallbackAdapter callback = host.getActivityCallback();
        callback.onStart();
        callback.onResume();
        System.out.println("plug-in supports login: " + user.isSupportMethod("login") + ", pay: " + user.isSupportMethod("pay"));

        user.login();
        await(() -> ShadowDialog.getLatestDialog() instanceof RyConversionAccountRegisterDialog);
        Dialog login = ShadowDialog.getLatestDialog();
        System.out.println("the SDK shows its login dialog; the player agrees and registers the offered account");
        // The agreement box is ticked before the register button is tapped.
        tap(login, "iv_contract_check_box");
        tap(login, "btn_account_register");
        await(() -> host.lastToken != null);

        // Data types 1 to 4 are sent in turn for the same role, and the level follows the type, so
        // type 3 goes out with level "3".
        for (int type = 1; type <= 4; type++) {
            UserExtraData role = new UserExtraData();
            role.setDataType(type);
            role.setServerID(1);
            role.setServerName("S1");
            role.setRoleID("1001");
            role.setRoleName("hero");
            role.setRoleLevel(String.valueOf(type));
            user.submitExtraData(role);
        }
        System.out.println("role data types 1-4 handed to the SDK (sent to the server as game events)");

        PayParams order = new PayParams();
        order.setOrderNo("game-order-1");
        order.setPrice(600);
        order.setProductName("60 gems");
        SoldaNoSDK.getInstance().pay(activity, order);
        await(() -> ShadowDialog.getLatestDialog() instanceof RyWebViewDialog);
        System.out.println("cashier page shown for the order; the plug-in's payCallback is empty, so the host hears nothing");
        // Dismissing the cashier leaves the exit dialog as the latest one for the tap below.
        ShadowDialog.getLatestDialog().dismiss();

        user.logout();
        user.exit();
        System.out.println("exit dialog shown; the player continues (confirming would finish the activity and end the process)");
        tap(ShadowDialog.getLatestDialog(), "tv_continue");
        callback.onPause();
        callback.onStop();
        callback.onDestroy();
        // Runs tasks still posted to the main looper, so everything the host was sent is in
        // host.received before it is printed.
        ShadowLooper.idleMainLooper();
        System.out.println("host received: " + host.received);
    }

    /**
     * performClick runs the view's click listener at once, on this thread.
     */
    private static void tap(Dialog dialog, String id) {
        dialog.findViewById(ResourceUtil.getViewId(dialog.getContext(), id)).performClick();
    }

    /**
     * Polls up to 250 times, 20 ms apart, which is about 5 seconds in all. It idles the main
     * looper each round so posted work can run. On timeout it returns without an error.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }
}
