/*
 * Checks that JrttPayDao keeps at most the 20 newest saved orders, lists them newest first and
 * deletes one by order id. Orders o1 to o22 are saved with money 6 × i, so o22 holds 132, o1 and
 * o2 fall out, and o3 ends the list.
 */
package com.lanvadex.db;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import testsupport.TestServer;

@RunWith(RobolectricTestRunner.class)
public class JrttPayDaoTest {

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    @Test
    public void keepsPaidOrdersNewestTwentyAndDeletesByOrderId() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        JrttPayDao dao = new JrttPayDao(ctx);
        for (int i = 1; i <= 22; i++) {
            JrttPayBean bean = new JrttPayBean();
            bean.setOrderId("o" + i);
            bean.setGoodName("gem");
            bean.setGoodNum(i);
            bean.setMomey(6 * i);
            dao.saveJrttPayData(bean);
            // Keeps saves at least 2 ms apart, so any time-based ordering in the DAO sees a
            // distinct time for each record.
            Thread.sleep(2);
        }
        List<JrttPayBean> list = dao.getJrttPayDatas();
        assertEquals(20, list.size());
        assertEquals("o22", list.get(0).getOrderId());
        assertEquals(132, list.get(0).getMomey());
        assertEquals("o3", list.get(19).getOrderId());

        // Deleting the newest order leaves o21 at the head of the list.
        dao.deleteJrttPayData("o22");
        assertEquals("o21", dao.getJrttPayDatas().get(0).getOrderId());
    }
}
