/*
 * Checks ConversionMonitor and HeartbeatService under Robolectric. Recording events writes rows
 * that ConversionEventDao can read back, and it starts HeartbeatService. The service stops itself
 * when the bundled config file has no conversion_time entry.
 */
package com.lanvadex.msdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.lanvadex.db.ConversionEventBean;
import com.lanvadex.db.ConversionEventDao;
import com.lanvadex.means.HeartbeatService;
import com.lanvadex.means.OutilString;
import com.lanvadex.means.OutilTool;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.TestServer;

@RunWith(RobolectricTestRunner.class)
public class ConversionMonitorTest {

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    @Test
    public void recordEventStoresItAndStartsHeartbeat() {
        Application app = RuntimeEnvironment.getApplication();
        // An event with an empty uid is recorded first, so the later event with uid 42 is the one
        // queryLastEvent must return.
        ConversionMonitor.INSTANCE.recordEvent(app, "", ConversionEventBean.TAB_ACCOUNT_REGISTER);
        ConversionMonitor.INSTANCE.recordEvent(app, "42", ConversionEventBean.LOGIN_SUCCESS);

        ConversionEventBean last = new ConversionEventDao(app).queryLastEvent();
        assertEquals("42", last.getUid());
        // The test expects LOGIN_SUCCESS to be stored as event code 1006.
        assertEquals(1006, last.getEvent());
        // Robolectric records started services without running them. The next one recorded must be
        // HeartbeatService.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(HeartbeatService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void heartbeatStopsItselfWithoutConversionTime() {
        Application app = RuntimeEnvironment.getApplication();
        // Precondition for the next lines: the bundled config has no conversion_time key.
        assertFalse(OutilTool.readPropertites(app, OutilString.CONFIG_FILE).containsKey("conversion_time"));
        // create followed by startCommand (flags 0, startId 1) runs the service's start path. With
        // the key missing, the service calls stopSelf, which the shadow reports.
        HeartbeatService service = Robolectric.buildService(HeartbeatService.class).create().startCommand(0, 1).get();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
