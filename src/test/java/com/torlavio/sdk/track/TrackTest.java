/*
 * End-to-end Robolectric tests of activation, funnel reporting and ad-count custom events against
 * a local TrackServer started on a free port for each test. Each test stores the context in
 * MARSDK, makes the device report the OAID clicked-oaid and lists that OAID in the server folder's
 * clicks.txt, so activation marks the device as clicked. Helpers drain the main looper while
 * waiting because HTTP replies are delivered there from worker threads.
 */
package com.torlavio.sdk.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.torlavio.sdk.MARSDK;
import com.torlavio.sdk.gg.AdEvent;
import com.torlavio.sdk.oaid.OAIDManager;
import com.torlavio.sdk.plugin.MARAction;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import trackserver.TrackServer;

@RunWith(RobolectricTestRunner.class)
public class TrackTest {
    private static final String CHANNEL = "10010001";
    private static final String APP_KEY = "game-key";

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private Path folder;
    private HttpServer server;
    private String domain;

    @Before
    public void startBackEnd() throws Exception {
        MARSDK.getInstance().setContext(activity);
        System.setProperty("oaid", "clicked-oaid");
        folder = Files.createTempDirectory("track");
        Files.writeString(folder.resolve("clicks.txt"), "clicked-oaid\n");
        server = TrackServer.start(0, APP_KEY, folder);
        domain = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopBackEnd() {
        server.stop(0);
        System.clearProperty("oaid");
    }

    @Test
    public void clickedDeviceActivatesAsBoughtUser() throws Exception {
        List<Object> result = activate(CHANNEL, APP_KEY, domain);

        assertEquals(true, result.get(0));
        JSONObject data = new JSONObject((String) result.get(1));
        // The server answers 2 when one of the device's ids is listed in clicks.txt, and 1
        // otherwise.
        assertEquals(2, data.getInt("trackDeviceId"));
        assertFalse(data.getString("trackToken").isEmpty());
    }

    @Test
    public void activationAnswersEachFailure() throws Exception {
        // Each line expects the exact callback pair for one failure: a wrong app key, channel id
        // 100, an empty app key, and a port with nothing listening.
        assertEquals(Arrays.asList(false, "other error"), activate(CHANNEL, "wrong-key", domain));
        assertEquals(Arrays.asList(false, "Exception error"), activate("100", APP_KEY, domain));
        assertEquals(Arrays.asList(false, null), activate(CHANNEL, "", domain));
        // A port is bound and released at once so that nothing listens on it and the request
        // itself fails.
        int freePort;
        try (ServerSocket socket = new ServerSocket(0)) {
            freePort = socket.getLocalPort();
        }
        assertEquals(Arrays.asList(false, "request fail"), activate(CHANNEL, APP_KEY, "http://127.0.0.1:" + freePort));
    }

    @Test
    public void funnelStepReachesAnalyticsWithItsParameters() {
        AscribeFunnelManager.reportOAIDComplete(OAIDManager.OA_ID_SOURCE_MSA);

        // The logged line is the event id, a space, then the HashMap text, so the checks look for
        // key=value pairs inside it.
        String event = ShadowLog.getLogsForTag("MobclickAgent").get(0).msg;
        assertTrue(event, event.startsWith(AscribeFunnelManager.ASCRIBE_ACTIVE_OA_ID_COMPLETE_ACTION + " "));
        assertTrue(event, event.contains("ascribe_version=2.0"));
        assertTrue(event, event.contains("ascribe_oa_id_source=1"));
    }

    @Test
    public void adCountsReportCustomEventOnceWhenConditionIsMet() throws Exception {
        // This config reports ev_reward as watch_two once two rewarded videos and one banner have
        // been counted.
        Files.writeString(folder.resolve(CHANNEL + ".json"),
                "[{\"eventValue\":\"ev_reward\",\"customEventName\":\"watch_two\",\"rewardVideo\":2,\"banner\":1}]");
        String token = new JSONObject((String) activate(CHANNEL, APP_KEY, domain).get(1)).getString("trackToken");
        List<String> events = new ArrayList<>();
        MARAction.getInstance().setActionPlugin((eventValue, params) -> events.add(eventValue + "&" + params.get("customEventName")));

        AdCllBackEvent backEvent = AdCllBackEvent.getInstance();
        // Neither of these two calls loads the config, as isConfigLoaded shows, so the ads shown
        // next count for nothing.
        backEvent.getbackhaulConfig(domain, CHANNEL, token, false, 2);
        backEvent.getbackhaulConfig(domain, CHANNEL, token, true, 1);
        // The sleep lets worker-thread requests finish before their main-looper callbacks are
        // drained.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(backEvent.isConfigLoaded);
        ads(1001, AdEvent.InstType.video, AdEvent.InstType.video, AdEvent.InstType.banner);

        backEvent.getbackhaulConfig(domain, CHANNEL, token, true, 2);
        await(() -> backEvent.isConfigLoaded);
        // Results with code 1002 are not counted: after these and one video plus one banner with
        // 1001, one video is still missing, and the next 1001 video meets the condition exactly
        // once.
        ads(1002, AdEvent.InstType.video, AdEvent.InstType.video);
        ads(1001, AdEvent.InstType.video, AdEvent.InstType.banner);
        assertEquals(List.of(), events);
        ads(1001, AdEvent.InstType.video);
        assertEquals(List.of("ev_reward&watch_two"), events);

        // a later start meets the same condition: the event was already reported
        AdCllBackEvent restarted = new AdCllBackEvent();
        // A new instance, not the singleton, so the once-only rule is checked across separate
        // objects.
        restarted.getbackhaulConfig(domain, CHANNEL, token, true, 2);
        await(() -> restarted.isConfigLoaded);
        ads(1001, AdEvent.InstType.video, AdEvent.InstType.banner, AdEvent.InstType.video);
        assertEquals(List.of("ev_reward&watch_two"), events);
    }

    private static void ads(int code, AdEvent.InstType... types) {
        for (AdEvent.InstType type : types) {
            MARSDK.getInstance().onAdResult(code, new AdEvent(type));
        }
    }

    /**
     * Runs one activation with a fresh OAIDManager and returns [success, data] after the callback
     * fires; the test fails if it never fires.
     */
    private List<Object> activate(String channelId, String appKey, String domain) throws InterruptedException {
        List<Object> result = new ArrayList<>();
        new Activate(channelId, appKey, domain).activate(new OAIDManager(activity.getApplication()), activity,
                (success, data) -> result.addAll(Arrays.asList(success, data)));
        await(() -> !result.isEmpty());
        return result;
    }

    /**
     * Polls up to 500 rounds of draining the main looper and sleeping 10 ms, about five seconds,
     * before the final assertion.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }
}
