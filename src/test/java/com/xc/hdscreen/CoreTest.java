/*
 * Checks the command core's two calling modes against the platform server. In mode 1, exec only
 * accepts the command, and the worker's answer arrives later as a Result event on the default
 * EventBus. In mode 2, the Result that exec returns already carries the worker's answer. The
 * Results collector is registered before each test and unregistered after it. Each test polls the
 * collector until the answer for its command number shows up. The first test then fetches the
 * returned address over HTTP, expecting a 200 response with an HTML page.
 */
package com.xc.hdscreen;

import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The command core: exec hands a command to the worker that claims it, which asks the platform. */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    /** Collects the Result events the screens subscribe to. */
    public static class Results {
        final List<Result> got = new CopyOnWriteArrayList<>();

        @Subscribe
        public void on(Result result) {
            got.add(result);
        }

        /**
         * Returns the first collected Result with this command number, or null while none has
         * come, which lets waitFor poll it.
         */
        Result of(int cmd) {
            for (Result r : got) {
                if (r.getCmd() == cmd) {
                    return r;
                }
            }
            return null;
        }
    }

    /**
     * JUnit builds a new instance per test, so every test starts with an empty list.
     */
    private final Results results = new Results();
    private final AppDriver driver = new AppDriver();

    @Before
    public void setUp() {
        AppDriver.server();
        // Registered before any exec, because an event posted with no subscriber is lost.
        EventBus.getDefault().register(results);
    }

    @After
    public void tearDown() {
        // The default bus outlives the test, so a left-registered collector would keep gathering
        // later tests' events.
        EventBus.getDefault().unregister(results);
    }

    @Test
    public void execReachesThePlatformAndAnswersAsAnEvent() throws Exception {
        // Mode 1 returns at once with 0, which means only that the command was accepted.
        Result accepted = BitdogInterface.getInstance().exec(2072, "{\"agree_type\":2}", 1);
        assertEquals(0, accepted.getExecResult());
        assertTrue(driver.waitFor(() -> results.of(2072) != null, 5000));
        Result answer = results.of(2072);
        assertEquals(0, answer.getExecResult());
        String url = (String) answer.getObj();
        assertTrue(url, url.startsWith(AppDriver.server().url()));
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, page.getResponseCode());
        try (InputStream in = page.getInputStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<html"));
        }
    }

    @Test
    public void synchronousCallersGetTheWorkersResultAndUnclaimedCommandsFail() {
        Result server = BitdogInterface.getInstance().exec(2062, "", 2);
        assertEquals(0, server.getExecResult());
        assertNotNull(server.getObj());
        // Command 9999 is claimed by no worker, so both modes answer -1.
        assertEquals(-1, BitdogInterface.getInstance().exec(9999, "", 2).getExecResult());
        assertEquals(-1, BitdogInterface.getInstance().exec(9999, "", 1).getExecResult());
    }
}
