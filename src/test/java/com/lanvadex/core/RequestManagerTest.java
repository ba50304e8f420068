/*
 * Checks RequestManager against the test server and against endpoints that cannot answer. One test
 * runs registration and login round trips; the password is encoded with OutilTool before sending
 * and is checked by the server. The other test maps a refused connection to onRequestError and an
 * unanswered one to onRequestTimeout. Result records which callback fired, its text and its
 * thread, and the tests assert delivery on the main looper's thread. The failure test routes every
 * request through a ProxySelector aimed at local sockets, and restores the default selector and
 * the static timeout afterwards.
 */
package com.lanvadex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.api.InitBeanmayi;
import com.lanvadex.msdk.api.LoginInfomayi;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import testsupport.TestServer;

@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    /** Records which callback came, with what, and on which thread. */
    static class Result implements RequestCallBack {
        /**
         * Set last in done(), and atomic, so a thread that sees it non-null also sees the text and
         * thread written before it.
         */
        final AtomicReference<String> kind = new AtomicReference<>();
        String text;
        Thread thread;

        @Override
        public void onRequestSuccess(String body) {
            done("success", body);
        }

        @Override
        public void onRequestTimeout(String msg) {
            done("timeout", msg);
        }

        @Override
        public void onRequestError(String msg) {
            done("error", msg);
        }

        private void done(String k, String t) {
            text = t;
            thread = Thread.currentThread();
            kind.set(k);
        }

        /**
         * Any callback ends the wait, but only a success passes; its text is then parsed as JSON.
         */
        JSONObject await() throws Exception {
            TestServer.await(() -> kind.get() != null);
            assertEquals("success", kind.get());
            return new JSONObject(text);
        }
    }

    private static LoginInfomayi info(String account, String password) {
        LoginInfomayi info = new LoginInfomayi();
        info.putUserName(account);
        info.putpwWord(OutilTool.encryptByPublic(password));
        return info;
    }

    @Test
    public void passwordTravelsEncodedAndTheServerChecksIt() throws Exception {
        RequestManager rm = new RequestManager(RuntimeEnvironment.getApplication());
        InitBeanmayi init = new InitBeanmayi();

        Result reg = new Result();
        rm.loginRegist(init, info("rmtest01", "secret123"), reg, true, false);
        JSONObject registered = reg.await();
        assertTrue(registered.getBoolean("status"));
        // The callback is delivered on the main looper's thread.
        assertSame(Looper.getMainLooper().getThread(), reg.thread);
        String uid = registered.getJSONObject("info").getString("uid");

        Result ok = new Result();
        rm.loginRequst(init, info("rmtest01", "secret123"), 1, "", "", ok, true);
        JSONObject login = ok.await();
        assertTrue(login.getBoolean("status"));
        assertEquals(uid, login.getJSONObject("info").getString("uid"));
        // is_new is 0 when the account already exists, as it does after the registration above.
        assertEquals(0, login.getJSONObject("info").getInt("is_new"));

        Result wrong = new Result();
        // The password differs in its last character. The refusal still comes through
        // onRequestSuccess, as a body with status false and the reason in info.
        rm.loginRequst(init, info("rmtest01", "secret124"), 1, "", "", wrong, true);
        JSONObject refused = wrong.await();
        assertFalse(refused.getBoolean("status"));
        assertEquals("密码错误", refused.getString("info"));
    }

    @Test
    public void unreachableServerIsAnErrorAndASilentOneATimeout() throws Exception {
        ProxySelector original = ProxySelector.getDefault();
        int timeout = RequestManager.timeout;
        // Every request goes through a proxy socket: a closed one refuses, an open one never answers.
        try (ServerSocket silent = new ServerSocket(0)) {
            // A free port is bound and closed at once, so nothing listens there and connections to
            // it are refused.
            int closedPort;
            try (ServerSocket s = new ServerSocket(0)) {
                closedPort = s.getLocalPort();
            }
            RequestManager rm = new RequestManager(RuntimeEnvironment.getApplication());

            ProxySelector.setDefault(proxyAt(closedPort));
            Result down = new Result();
            rm.getAliPhoneAuthKey("com.example.game", down);
            TestServer.await(() -> down.kind.get() != null);
            assertEquals("error", down.kind.get());

            // A smaller timeout keeps the silent case short; the finally block restores the saved
            // value.
            RequestManager.timeout = 300;
            ProxySelector.setDefault(proxyAt(silent.getLocalPort()));
            Result slow = new Result();
            rm.getAliPhoneAuthKey("com.example.game", slow);
            TestServer.await(() -> slow.kind.get() != null);
            assertEquals("timeout", slow.kind.get());
            assertSame(Looper.getMainLooper().getThread(), slow.thread);
        } finally {
            ProxySelector.setDefault(original);
            RequestManager.timeout = timeout;
        }
    }

    private static ProxySelector proxyAt(final int port) {
        return new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", port)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        };
    }
}
