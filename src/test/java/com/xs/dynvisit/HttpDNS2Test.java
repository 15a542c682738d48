/*
 * Tests HttpDNS2 route discovery against the local RouteServers. The served entry config lists wss
 * domains, and each domain is resolved and health-checked. The usable address is reported to the
 * listener and cached in PreferencesManager as host_SSound_address. Every request the servers
 * receive is kept as a host-and-path line, so tests count requests by substring. reports puts each
 * listener call into a queue that the test thread waits on.
 */
package com.xs.dynvisit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.core.HttpDnsListener;
import com.core.sp.PreferencesManager;
import com.xs.SingEngine;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpDNS2Test {
    /**
     * What a successful discovery reports: loopback with the servers' HTTPS port.
     */
    static final String ADDRESS = "127.0.0.1:" + RouteServers.HTTPS_PORT;

    private final BlockingQueue<String> reports = new LinkedBlockingQueue<>();
    private PreferencesManager preferences;

    @Before
    public void setUp() throws Exception {
        RouteServers.start();
        // Requests and the cached address are cleared, so each test starts with an empty cache and
        // zero counts.
        RouteServers.requests.clear();
        RouteServers.config = "{\"ginger_endpoints\":{\"wss\":[\"localhost\"]}}";
        preferences = PreferencesManager.getInstance(RuntimeEnvironment.getApplication());
        preferences.clearUsableIpJson();
    }

    private HttpDNS2 discover(boolean isControlDevice) {
        HttpDNS2 httpDNS = new HttpDNS2(RuntimeEnvironment.getApplication(), "app1", "user1", "acc1", "dev1", "warrant1", isControlDevice, false);
        httpDNS.setHttpDnsListener(new HttpDnsListener() {
            public void httpDNSDataSuccess(String ip) { reports.add(ip); }
            public void httpDNSDataFail() { reports.add("fail"); }
        });
        httpDNS.getCurrentUsableIp();
        return httpDNS;
    }

    private String report() throws InterruptedException {
        // Returns null after 20 s without a report, which then fails the equality check.
        return reports.poll(20, TimeUnit.SECONDS);
    }

    private static long count(String part) {
        return RouteServers.requests.stream().filter(r -> r.contains(part)).count();
    }

    /** Waits until n requests contain part. */
    private static void awaitCount(String part, long n) throws InterruptedException {
        // Polls up to 300 times at 100 ms, about 30 s, then asserts the exact count, so too many
        // requests fail as well as too few.
        for (int i = 0; i < 300 && count(part) < n; i++) {
            Thread.sleep(100);
        }
        assertEquals(n, count(part));
    }

    @Test
    public void discoversAndCachesUsableAddress() throws Exception {
        discover(false);
        assertEquals(ADDRESS, report());
        assertEquals("localhost_SSound_" + ADDRESS, preferences.readUsableIpJson());
        // The first request is the entry config on the domain with its port, carrying the app,
        // device, warrant and user ids; one /acc1/d?host=localhost lookup follows.
        assertEquals("localhost:" + RouteServers.HTTPS_PORT + " /entry_param_config?application_id=app1&client_type=app"
                + "&device_id=dev1&warrant_id=warrant1&userid=user1", RouteServers.requests.get(0));
        assertEquals(1, count("/acc1/d?host=localhost"));
    }

    @Test
    public void cachedRouteIsRecheckedWithoutAskingTheDomains() throws Exception {
        preferences.writeUsableIpJson("localhost_SSound_" + ADDRESS);
        discover(false);
        assertEquals(ADDRESS, report());
        // A cached entry skips the domain entry config and the /d lookups; one entry config on
        // host localhost and one health check confirm it.
        assertEquals(1, count("localhost /entry_param_config"));
        assertEquals(1, count("/healthy_check"));
        assertEquals(0, count("localhost:" + RouteServers.HTTPS_PORT + " /entry_param_config"));
        assertEquals(0, count("/d?host="));
    }

    @Test
    public void forceRenewDropsTheCacheAndPollsTheDomains() throws Exception {
        // force_renew 1 under app_config.ginger_dynamic_route replaces a stale cached entry with
        // the freshly found one.
        RouteServers.config = "{\"app_config\":{\"ginger_dynamic_route\":{\"force_renew\":1}},\"ginger_endpoints\":{\"wss\":[\"localhost\"]}}";
        preferences.writeUsableIpJson("stale_SSound_" + ADDRESS);
        discover(false);
        assertEquals(ADDRESS, report());
        assertEquals(1, count("localhost:" + RouteServers.HTTPS_PORT + " /entry_param_config"));
        assertEquals("localhost_SSound_" + ADDRESS, preferences.readUsableIpJson());
    }

    @Test
    public void failsOnceEveryDomainIsSpent() throws Exception {
        RouteServers.config = "{\"ginger_endpoints\":{\"wss\":[]}}";
        discover(false);
        assertEquals("fail", report());
        // An empty wss list fails after two entry config requests.
        assertEquals(2, count("/entry_param_config"));

        RouteServers.requests.clear();
        RouteServers.config = "{\"ginger_endpoints\":{\"wss\":[\"127.0.0.2\"]}}";
        discover(false);
        assertEquals("fail", report());
        assertEquals(2, count("/entry_param_config"));
        assertEquals("", preferences.readUsableIpJson());
    }

    @Test
    public void controlDeviceUsesStaticEndpoints() throws Exception {
        RouteServers.config = "{\"static_ginger_endpoints\":{\"wss\":[\"localhost\"]}}";
        discover(true);
        assertEquals(ADDRESS, report());
        // A control device asks with init_servers=static and uses static_ginger_endpoints; when
        // only ginger_endpoints is served, it fails.
        assertTrue(RouteServers.requests.get(0).contains("&init_servers=static&"));

        preferences.clearUsableIpJson();
        RouteServers.config = "{\"ginger_endpoints\":{\"wss\":[\"localhost\"]}}";
        discover(true);
        assertEquals("fail", report());
    }

    @Test
    public void updateWssUrlWithTimerChecksTheNextWssEntry() throws Exception {
        RouteServers.config = "{\"ginger_endpoints\":{\"wss\":[\"localhost\",\"localhost\"]}}";
        HttpDNS2 httpDNS = discover(false);
        assertEquals(ADDRESS, report());
        assertEquals(1, count("/healthy_check"));
        // The refresh moves to the second wss entry, adding a second health check and a second /d
        // lookup.
        httpDNS.updateWssUrlWithTimer();
        assertEquals(ADDRESS, reports.poll(5, TimeUnit.SECONDS)); // not held up by the first timer
        assertEquals(2, count("/healthy_check"));
        assertEquals(2, count("/d?host=localhost"));
    }

    @Test
    public void cloudEngineErrorAsksForTheNextWssAddress() throws Exception {
        SingEngine engine = SingEngine.newInstance(RuntimeEnvironment.getApplication());
        engine.createEngine(new JSONObject("{\"appKey\":\"app1\",\"userId\":\"user1\",\"accountId\":\"acc1\",\"coreProvideType\":\"cloud\"}"));
        awaitCount("/healthy_check", 1);
        assertEquals(1, count("/entry_param_config"));
        // An unknown core type makes the cloud engine fail, which refreshes the route: a second
        // health check and a second entry config request follow.
        engine.start(new JSONObject("{\"request\":{\"coreType\":\"unknown\"}}"));
        awaitCount("/healthy_check", 2);
        Thread.sleep(500); // lets the engine take the reply before the next test clears the cache
        assertEquals(2, count("/entry_param_config"));
        // The userId from the engine config must reach the request, not be sent as userid=null.
        assertFalse(RouteServers.requests.get(0).contains("userid=null"));
    }
}
