/*
 * Checks, under Robolectric, that the upload logger singleton posts its messages to the loopback
 * route servers and that the service config gates what it posts. Each test starts the servers,
 * clears the recorded posts and takes the logger instance. It then builds a config JSON whose
 * logger endpoint points at the local HTTPS port and passes it through
 * JsonUtils.parseServiceConfigJson into the logger. Last, it reads the posts back as sorted "path
 * value" strings.
 */
package com.xs.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.xs.dynvisit.RouteServers;

import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UploadLoggerLightUtilsTest {

    private UploadLoggerLightUtils logger;

    @Before
    public void setUp() throws Exception {
        // start returns at once when the servers are already up, so calling it before every test
        // binds the ports only once; clearing posts keeps one test's uploads out of the next
        // test's count.
        RouteServers.start();
        RouteServers.posts.clear();
        UploadLoggerLightUtils.newInstance("app1", "dev1", "warrant1");
        logger = UploadLoggerLightUtils.getInstance();
    }

    /**
     * The logger endpoint is localhost at the HTTPS test port with path /logger, so posts sent
     * under this config are recorded as "/logger ..."; crash is pasted raw into the ginger_sdk
     * object, so it must be a valid JSON member list or nothing.
     */
    private static String config(int routeLevel, int sdkLevel, String crash) {
        return "{\"app_config\":{\"ginger_dynamic_route\":{\"log_level\":" + routeLevel + "},\"ginger_app_sdk\":{\"log_level\":" + sdkLevel + "},"
                + "\"ginger_sdk\":{" + crash + "},\"logger_endpoints\":{\"https\":[\"localhost:" + RouteServers.HTTPS_PORT + "/logger\"]}}}";
    }

    /** The posts, once n have come and no more follow. */
    private static TreeSet<String> awaitPosts(int n) throws InterruptedException {
        // Polls at most 100 times 100 ms, about 10 s, then waits another 500 ms so that posts
        // beyond n still arrive and make the set larger than expected.
        for (int i = 0; i < 100 && RouteServers.posts.size() < n; i++) {
            Thread.sleep(100);
        }
        Thread.sleep(500);
        TreeSet<String> posts = new TreeSet<>();
        for (String post : RouteServers.posts) {
            // Each post is "/path body"; the regex replaces everything from the first { with the
            // last err, result or msg value, so "/logger {..."err":"err3"...}" becomes "/logger
            // err3". The TreeSet sorts, so arrival order does not matter, but identical posts
            // collapse into one.
            posts.add(post.replaceAll("\\{.*\"(err|result|msg)\":\"([^\"]*)\".*", "$2"));
        }
        return posts;
    }

    @Test
    public void routeErrorsReachTheDefaultLogger() throws Exception {
        logger.sendRouteErrMsg("https://localhost/entry_param_config", "refused");
        // With no config set, the logger posts to its default address, which reaches the server on
        // port 443, under path /bus.
        assertEquals("[/bus refused]", awaitPosts(1).toString());
    }

    @Test
    public void logLevelsGateWhatIsSent() throws Exception {
        logger.setServiceConfigEntity(JsonUtils.parseServiceConfigJson(config(3, 3, "")));
        logger.sendRouteErrMsg("u", "err3");
        logger.sendRoutResultMsg("u", "result3");
        logger.sendSDKProcessMsg("process3");
        logger.sendTaskIdMsg("task3");
        logger.setServiceConfigEntity(JsonUtils.parseServiceConfigJson(config(4, 4, "")));
        logger.sendRouteErrMsg("u", "err4");
        logger.sendRoutResultMsg("u", "result4");
        logger.sendSDKProcessMsg("process4");
        // Level 3 lets through only the route error and the task id; level 4 adds the route result
        // and the SDK process message, giving exactly five posts.
        assertEquals("[/logger err3, /logger err4, /logger process4, /logger result4, /logger task3]", awaitPosts(5).toString());
    }

    @Test
    public void crashUploadOnlyForOne() {
        // Without a config the flag is false; only is_auto_upload_crash_log equal to 1 turns it
        // on, and 2 does not.
        assertFalse(logger.isAutoUploadCrash());
        logger.setServiceConfigEntity(JsonUtils.parseServiceConfigJson(config(0, 0, "\"is_auto_upload_crash_log\":2")));
        assertFalse(logger.isAutoUploadCrash());
        logger.setServiceConfigEntity(JsonUtils.parseServiceConfigJson(config(0, 0, "\"is_auto_upload_crash_log\":1")));
        assertTrue(logger.isAutoUploadCrash());
    }

    @Test
    public void invalidConfigTextParsesToNull() {
        // Both parsers give null on text that is not JSON rather than throwing.
        assertNull(JsonUtils.parseServiceConfigJson("not json"));
        assertNull(JsonUtils.parseBasicJson("not json", false));
    }
}
