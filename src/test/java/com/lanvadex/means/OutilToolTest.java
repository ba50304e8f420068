/*
 * Checks three OutilTool helpers under Robolectric: turning a map that holds another map into
 * JSON, reading a properties file bundled with the app, and tracking the top activity after
 * lifecycle tracking is registered. The local server is started before any test, and
 * TestServer.start creates it only on its first call in the JVM.
 */
package com.lanvadex.means;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;

import testsupport.TestServer;

@RunWith(RobolectricTestRunner.class)
public class OutilToolTest {

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    @Test
    public void mapToJsonNestsInnerMaps() throws Exception {
        HashMap<String, Object> info = new HashMap<>();
        info.put("uid", "7");
        HashMap<String, Object> map = new HashMap<>();
        map.put("status", true);
        map.put("info", info);
        // mapToJson returns a String. Parsing it back proves the inner HashMap became a nested
        // JSON object; getJSONObject would throw if the map had been written as text.
        JSONObject jo = new JSONObject(OutilTool.mapToJson(map));
        assertTrue(jo.getBoolean("status"));
        assertEquals("7", jo.getJSONObject("info").getString("uid"));
    }

    @Test
    public void readPropertitesGivesEmptyPropertiesForMissingFile() {
        Context ctx = RuntimeEnvironment.getApplication();
        // A name with no matching file gives an empty Properties object rather than null or an
        // exception. The config file named by OutilString.CONFIG_FILE gives its entries.
        assertTrue(OutilTool.readPropertites(ctx, "no_such_file").isEmpty());
        assertEquals("com.solmevio.qszc.soldano", OutilTool.readPropertites(ctx, OutilString.CONFIG_FILE).getProperty("phone_auth_package"));
    }

    @Test
    public void topActivityFollowsTheLifecycle() {
        // register has to run before the activities are built, so that the creation of both is
        // seen.
        OutilTool.register(RuntimeEnvironment.getApplication());
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        assertSame(second.get(), OutilTool.getTopActivityInstance());
        // Once the newer activity is destroyed, the earlier one, still alive, is reported as the
        // top activity again.
        second.pause().stop().destroy();
        assertSame(first.get(), OutilTool.getTopActivityInstance());
    }
}
