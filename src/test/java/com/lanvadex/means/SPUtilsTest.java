/*
 * Checks that SPUtils keeps saved accounts and saved phone numbers as lists in app storage. The
 * newest entry comes first, and repeating an account or a phone replaces its older entry instead
 * of adding one.
 */
package com.lanvadex.means;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.lanvadex.msdk.api.UserInfoBean;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import testsupport.TestServer;

@RunWith(RobolectricTestRunner.class)
public class SPUtilsTest {

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    @Test
    public void savedAccountsAndPhonesAreNewestFirstWithoutDuplicates() {
        Context ctx = RuntimeEnvironment.getApplication();
        SPUtils.putUserToList(ctx, "alice", "p1", false);
        SPUtils.putUserToList(ctx, "bob", "p2", false);
        // Saving alice again moves her to the front with the newer password p3. The list stays at
        // two entries: alice (p3), then bob.
        SPUtils.putUserToList(ctx, "alice", "p3", false);
        List<UserInfoBean> users = SPUtils.getUserToList(ctx);
        assertEquals(2, users.size());
        assertEquals("alice", users.get(0).getAccount());
        assertEquals("p3", users.get(0).getPassword());
        assertEquals("bob", users.get(1).getAccount());

        SPUtils.putPhoneToList(ctx, "13800000001", "t1");
        SPUtils.putPhoneToList(ctx, "13800000002", "t2");
        // Phones follow the same rule: the repeat of 13800000001 leaves two entries, with that
        // number first and token t3.
        SPUtils.putPhoneToList(ctx, "13800000001", "t3");
        List<UserInfoBean> phones = SPUtils.getPhoneFromList(ctx);
        assertEquals(2, phones.size());
        assertEquals("13800000001", phones.get(0).getPhone());
        assertEquals("t3", phones.get(0).getToken());
    }
}
