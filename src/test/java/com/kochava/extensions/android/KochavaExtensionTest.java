/*
 * Tests the extension's FRE functions under Robolectric. Each test builds a context with
 * KochavaExtension.createContext, hosts it in a started Activity, collects its status events as
 * "code level" strings, and calls functions by the names they are registered under. Results are
 * checked three ways: through the returned FREObjects, the events list, and log lines under the
 * "KochavaTracker" tag and KochavaExtensionContext.TAG, which ShadowLog captures. Most tests call
 * init first, since a tracking call made before it returns null and logs an error.
 */
package com.kochava.extensions.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class KochavaExtensionTest {
	private FREContext context;
	/**
	 * Status events in the order the context dispatched them;
	 * attributionHandlerDispatchesAttributionData compares the whole list.
	 */
	private final List<String> events = new ArrayList<String>();

	@Before
	public void setUp() {
		context = new KochavaExtension().createContext("");
		context.setHost(Robolectric.buildActivity(Activity.class).setup().get(), (code, level) -> events.add(code + " " + level));
	}

	/**
	 * An unknown name gives null from the function map, so the call fails with a
	 * NullPointerException rather than a false result.
	 */
	private FREObject call(String name, FREObject... args) {
		return context.getFunctions().get(name).call(context, args);
	}

	/**
	 * Builds the string arrays that ffiInitKochava and ffiLinkIdentity take as identity-link keys
	 * and values.
	 */
	private static FREArray array(String... items) {
		FREArray array = FREArray.newArray(items.length);
		for (int i = 0; i < items.length; i++) {
			array.setObjectAt(i, FREObject.newObject(items[i]));
		}
		return array;
	}

	/**
	 * Passes the eight arguments ffiInitKochava reads, ending with a single identity link
	 * player=p-1, which initReturnsTrue then finds in the tracker log.
	 */
	private FREObject init(String appId) {
		return call("ffiInitKochava", FREObject.newObject(appId), FREObject.newObject("USD"), FREObject.newObject("1"),
				FREObject.newObject("0"), FREObject.newObject(true), FREObject.newObject(false), array("player"), array("p-1"));
	}

	/**
	 * Ends every message with a newline, so the session check can match the tail "session
	 * started\nsession ended\n" exactly.
	 */
	private static String trackerLog() {
		StringBuilder log = new StringBuilder();
		ShadowLog.getLogsForTag("KochavaTracker").forEach(item -> log.append(item.msg).append('\n'));
		return log.toString();
	}

	@Test
	public void initReturnsTrue() throws Exception {
		assertTrue(init("app-21").getAsBool());
		assertTrue(trackerLog().contains("identity_link={player=p-1}"));
	}

	@Test
	public void trackingCallsReachTrackerOnlyAfterInit() {
		// Before init, the call returns null and logs exactly one ERROR under the context's tag.
		assertNull(call("ffiTrackEvent", FREObject.newObject("early"), FREObject.newObject("x")));
		assertEquals(1, ShadowLog.getLogsForTag(KochavaExtensionContext.TAG).stream().filter(l -> l.type == android.util.Log.ERROR).count());
		init("app-22");
		call("ffiTrackEvent", FREObject.newObject("level_up"), FREObject.newObject("12"));
		// The z coordinate is passed as an int 3 and appears in the log as "3.0", so it is read as
		// a double.
		call("ffiTrackSpatialEvent", FREObject.newObject("gem"), FREObject.newObject(1.5), FREObject.newObject(2.5), FREObject.newObject(3));
		call("ffiLinkIdentity", array("mail"), array("m-9"));
		call("ffiDeepLink", FREObject.newObject("game://x"));
		call("ffiLimitAdTracking", FREObject.newObject(true));
		String log = trackerLog();
		for (String given : new String[] {"level_up: 12", "gem at 1.5,2.5,3.0", "{mail=m-9}", "game://x", "app_limit_tracking=true"}) {
			assertTrue(given, log.contains(given));
		}
	}

	@Test
	public void activationStartsAndEndsSessionOnceInitialised() {
		// Unlike the tracking calls, activation before init must log no error at all.
		call("ffiOnActivated");
		assertTrue(ShadowLog.getLogsForTag(KochavaExtensionContext.TAG).stream().noneMatch(l -> l.type == android.util.Log.ERROR));
		init("app-23");
		call("ffiOnActivated");
		call("ffiOnDeactivated");
		assertTrue(trackerLog().endsWith("session started\nsession ended\n"));
	}

	@Test
	public void queriesReturnTheirValues() throws Exception {
		init("app-24");
		assertTrue(call("ffiIsAndroid").getAsBool());
		assertFalse(call("ffiIsKindle").getAsBool());
		assertTrue(call("ffiIsKochavaAvailable").getAsBool());
		assertTrue(call("ffiGetAttributionData").getAsString().contains("\"kochava_app_id\":\"app-24\""));
	}

	@Test
	public void attributionHandlerDispatchesAttributionData() throws Exception {
		init("app-25");
		call("ffiSetAttributionHandler");
		// Runs whatever was posted to the main looper, so the attribution event reaches the
		// listener before the check.
		shadowOf(Looper.getMainLooper()).idle();
		// Expects exactly one event, with code ATTRIBUTION_DATA and the same JSON that
		// ffiGetAttributionData returns as its level.
		assertEquals(List.of("ATTRIBUTION_DATA " + call("ffiGetAttributionData").getAsString()), events);
	}

	@Test
	public void keysPairWithValuesUpToTheShorterArray() {
		Map<String, String> pairs = KochavaExtensionContext.encodeIdentityPairs(array("a", "b"), array("1", "2"));
		assertEquals(Map.of("a", "1", "b", "2"), pairs);
		// With keys ["a","b"] and values ["1"], only a=1 is paired, and the extra key is dropped.
		assertEquals(Map.of("a", "1"), KochavaExtensionContext.encodeIdentityPairs(array("a", "b"), array("1")));
	}
}
