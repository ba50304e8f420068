package testsupport;

import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import standin.SdkServer;

import static org.junit.Assert.fail;

/** The SDK server stand-in for tests: one per JVM, on a free loopback port. */
public final class TestServer {

    private static SdkServer server;

    private TestServer() {
    }

    /**
     * Starts the server once and points sdk.base_domain at it. OutilString reads that property when
     * it loads, so every test class calls this first (@BeforeClass).
     */
    public static synchronized SdkServer start() {
        // Because the method is synchronized, callers after the first get the same server and the
        // property is set only once.
        if (server == null) {
            server = new SdkServer(0).start();
            System.setProperty("sdk.base_domain", server.baseUrl());
        }
        return server;
    }

    /** Runs the main looper with short sleeps until the condition holds; fails after about 5 s. */
    public static void await(BooleanSupplier condition) {
        // 250 rounds of a 20 ms sleep come to about 5 s, plus the time spent running the looper.
        for (int i = 0; i < 250; i++) {
            // The looper runs before every check, so work posted by the action under test can land
            // first.
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interruption fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        fail("condition not met within 5 s");
    }
}
