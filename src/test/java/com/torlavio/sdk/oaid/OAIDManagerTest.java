/*
 * Robolectric tests that pin how OAIDManager answers its listener. A cached OAID comes back at
 * once with its stored source. A device OAID arrives only after the main looper runs and is cached
 * with source 1. An empty one is answered but not cached, and no OAID fails after CHECK_FAIL_MS.
 * The system property "oaid" sets what the device reports and is cleared after each test.
 */
package com.torlavio.sdk.oaid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.torlavio.sdk.utils.StoreUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OAIDManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each callback is recorded in order as source:oaid or fail:message, so a test checks both
     * content and count.
     */
    private final List<String> answers = new ArrayList<>();

    private final OAIDManager.OnOAIDManagerListener listener = new OAIDManager.OnOAIDManagerListener() {
        @Override
        public void onResultSuccess(int source, String oaId) {
            answers.add(source + ":" + oaId);
        }

        @Override
        public void onFail(String msg) {
            answers.add("fail:" + msg);
        }
    };

    @After
    public void clearDevice() {
        System.clearProperty("oaid");
    }

    @Test
    public void cachedOaidIsAnsweredAtOnceWithItsSource() {
        StoreUtils.putString(app, OAIDManager.SP_OD_ID_KEY, "cached-oaid");
        StoreUtils.putInt(app, OAIDManager.SP_OD_SOURCE_KEY, OAIDManager.OA_ID_SOURCE_OPEN_SOURCE);
        // The device value differs from the cached one, so the expected answer proves the cache
        // wins.
        System.setProperty("oaid", "device-oaid");

        new OAIDManager(app).getOAID(listener);

        assertEquals(List.of("2:cached-oaid"), answers);
    }

    @Test
    public void deviceOaidIsCachedWithMsaSourceAndAnsweredOnce() {
        System.setProperty("oaid", "device-oaid");
        new OAIDManager(app).getOAID(listener);
        assertEquals(List.of(), answers);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(List.of("1:device-oaid"), answers);

        // With the device value gone, the second manager can answer only from the cache the first
        // one wrote, its source 1 included.
        System.clearProperty("oaid");
        new OAIDManager(app).getOAID(listener);
        assertEquals(List.of("1:device-oaid", "1:device-oaid"), answers);
    }

    @Test
    public void emptyOaidIsAnsweredOnceAndNotCached() {
        System.setProperty("oaid", "");
        new OAIDManager(app).getOAID(listener);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(List.of("1:"), answers);
        // -1 is only the default, so this proves no source was stored for the empty OAID.
        assertEquals(-1, StoreUtils.getInt(app, OAIDManager.SP_OD_SOURCE_KEY, -1));
    }

    @Test
    public void noOaidFailsAfterFifteenSeconds() {
        new OAIDManager(app).getOAID(listener);

        // One millisecond short of the limit nothing has been answered; the last millisecond
        // brings the single fail with an empty message.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(OAIDManager.CHECK_FAIL_MS - 1));
        assertEquals(List.of(), answers);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(List.of("fail:"), answers);
    }
}
