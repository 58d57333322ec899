/*
 * Tests the DMOAnalyticsANE extension's functions under Robolectric. It calls them through the
 * context's function map, keyed by each function class's KEY, with string arguments only. Each
 * test hosts a context in a started Activity controller, records status events as "level code",
 * and creates a DMOAnalytics instance. Queued events are read by calling FlushAnalyticsQueue and
 * taking the last message logged under the "DMOAnalytics" tag, which gives the count, the key and
 * the events as JSON. The store tests check the intent ShowReferralStore starts and that
 * HideReferralStore finishes an open store.
 */
package com.zalmevia.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.disneymobile.analytics.DMOAnalytics;
import com.velvilix.referralstore.DMNReferralStoreActivity;
import com.zalmevia.analytics.functions.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DMOAnalyticsANETest {
    private final List<String> events = new ArrayList<>();
    /**
     * The controller is kept, not just its Activity, so
     * autoEventServiceLogsBackgroundAndForeground can drive the host's lifecycle.
     */
    private ActivityController<Activity> host;
    private FREContext context;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(Activity.class).setup();
        context = new DMOAnalyticsANE().createContext("");
        // Level comes first here, so expected events read "FATAL <message>".
        context.setHost(host.get(), (code, level) -> events.add(level + " " + code));
        new DMOAnalytics(host.get(), "key", "secret"); // this test's app's analytics manager
    }

    /**
     * Every argument becomes a String FREObject, and the function's result is discarded.
     */
    private void call(String key, String... args) {
        FREObject[] objects = new FREObject[args.length];
        for (int i = 0; i < args.length; i++) {
            objects[i] = FREObject.newObject(args[i]);
        }
        context.getFunctions().get(key).call(context, objects);
    }

    private String flush() {
        call(FlushAnalyticsQueue.KEY);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("DMOAnalytics");
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void initTakesKeyAndSecretAndNeedsBoth() {
        call(InitDMOAnalytics.KEY, "k1", "s1");
        // Key and secret land in static fields of DMOAnalyticsANEContext, so they outlive the
        // context.
        assertEquals("k1 s1", DMOAnalyticsANEContext.key + " " + DMOAnalyticsANEContext.secret);
        // With one argument instead of two, the call dispatches a FATAL event naming the
        // function's class, and it is the only event so far.
        call(InitDMOAnalytics.KEY, "k2");
        assertEquals(List.of("FATAL Invalid arguments number for method 'com.zalmevia.analytics.functions.InitDMOAnalytics'"), events);
    }

    @Test
    public void logAnalyticsEventQueuesIt() {
        call(LogAnalyticsEvent.KEY, "level_up");
        // The second "key" in the message is the key given to DMOAnalytics in setUp.
        assertEquals("Sent 1 events for key key: [{\"event\":\"level_up\"}]", flush());
    }

    @Test
    public void logWithContextQueuesItsJsonAndRefusesOther() {
        call(LogAnalyticsEventWithContext.KEY, "buy", "{\"coins\":5}");
        // "coins" is not JSON, so this call fails with a FATAL event and queues nothing; only the
        // first buy reaches the flush.
        call(LogAnalyticsEventWithContext.KEY, "buy", "coins");
        assertEquals(1, events.size());
        assertTrue(events.get(0), events.get(0).startsWith("FATAL com.zalmevia.analytics.functions.LogAnalyticsEventWithContext method failed because: "));
        assertTrue(flush().endsWith("[{\"event\":\"buy\",\"context\":{\"coins\":5}}]"));
    }

    @Test
    public void flushSendsTheQueueOnce() {
        call(LogAnalyticsEvent.KEY, "a");
        call(LogAnalyticsEvent.KEY, "b");
        assertTrue(flush().startsWith("Sent 2 events"));
        // The first flush emptied the queue, so the second sends 0 events and an empty array.
        assertEquals("Sent 0 events for key key: []", flush());
    }

    @Test
    public void appEventsAreQueued() {
        call(LogAnalyticsEventAppStart.KEY);
        call(LogAnalyticsEventAppEnd.KEY);
        call(LogAnalyticsEventAppForeground.KEY);
        call(LogAnalyticsEventAppBackground.KEY);
        // Events are flushed in the order they were logged.
        assertTrue(flush().endsWith("[{\"event\":\"app_start\"},{\"event\":\"app_end\"},{\"event\":\"app_foreground\"},{\"event\":\"app_background\"}]"));
    }

    @Test
    public void autoEventServiceLogsBackgroundAndForeground() {
        call(StartAutoEventService.KEY);
        // Pausing and stopping the host logs app_background, and starting it again logs
        // app_foreground, in that order.
        host.pause().stop().start();
        assertTrue(flush().endsWith("[{\"event\":\"app_background\"},{\"event\":\"app_foreground\"}]"));
    }

    private Intent showStore() {
        // Arguments in order: app id, user id, boot URL and config URL, which become the app_id,
        // dmo_user_id, boot_url and gcs_url extras.
        call(ShowReferralStore.KEY, "com.example.game", "u1", "http://127.0.0.1/boot/", "http://127.0.0.1/gcs");
        return shadowOf(host.get().getApplication()).getNextStartedActivity();
    }

    @Test
    public void showReferralStoreOpensTheStore() {
        Intent intent = showStore();
        assertEquals(DMNReferralStoreActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("com.example.game u1 http://127.0.0.1/boot/ http://127.0.0.1/gcs", intent.getStringExtra("app_id") + " "
                + intent.getStringExtra("dmo_user_id") + " " + intent.getStringExtra("boot_url") + " " + intent.getStringExtra("gcs_url"));
    }

    @Test
    public void hideReferralStoreClosesTheOpenStore() {
        // With no network the store only loads its offline page, as offlineLoadsTheOfflinePage
        // shows.
        shadowOf((ConnectivityManager) host.get().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ActivityController<DMNReferralStoreActivity> store = Robolectric.buildActivity(DMNReferralStoreActivity.class, showStore()).setup();
        // Hiding while the store is open must start finishing it.
        call(HideReferralStore.KEY);
        assertTrue(store.get().isFinishing());
        store.pause().stop().destroy();
        // After the store is destroyed, a second hide must do nothing, and neither hide may
        // dispatch an event.
        call(HideReferralStore.KEY);
        assertTrue(events.isEmpty());
    }
}
