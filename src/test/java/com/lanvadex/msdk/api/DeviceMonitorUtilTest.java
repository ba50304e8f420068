/*
 * Checks that each DeviceMonitorUtil.recordDevice call adds one DeviceMonitorDao row holding the
 * uid, the device id in the idfa column, flag 0 and an md5 of 32 lowercase hex digits. It also
 * checks that resetAllFlag then sets flag 1 on every row.
 */
package com.lanvadex.msdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lanvadex.db.DeviceMonitorBean;
import com.lanvadex.db.DeviceMonitorDao;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import testsupport.TestServer;

@RunWith(RobolectricTestRunner.class)
public class DeviceMonitorUtilTest {

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    @Test
    public void recordsDeviceOfEachLoginThenResetsFlags() {
        Context ctx = RuntimeEnvironment.getApplication();
        DeviceMonitorDao dao = new DeviceMonitorDao(ctx);
        // Each Robolectric test gets a fresh app, so the table starts empty and the last-row query
        // gives null rather than throwing.
        assertNull(dao.queryLastDeviceData());

        DeviceMonitorUtil.recordDevice(ctx, "u1", "imei-1");
        DeviceMonitorUtil.recordDevice(ctx, "u2", "imei-2");

        List<DeviceMonitorBean> all = dao.queryAllDeviceData();
        assertEquals(2, all.size());
        DeviceMonitorBean last = dao.queryLastDeviceData();
        assertEquals("u2", last.getUid());
        assertEquals("imei-2", last.getIdfa());
        assertEquals(0, last.getFlag());
        // Only the format of the md5 is checked, not its input: exactly 32 lowercase hex
        // characters.
        assertTrue(last.getMd5().matches("[0-9a-f]{32}"));

        dao.resetAllFlag();
        for (DeviceMonitorBean bean : dao.queryAllDeviceData()) {
            assertEquals(1, bean.getFlag());
        }
    }
}
