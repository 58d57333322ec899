/*
 * Drives DMNReferralStoreActivity under Robolectric against a local HttpServer that plays the
 * config service. Its /config handler records the query string and answers JSON naming a
 * storefront under the same base URL. open starts the activity with the four extras the store
 * reads, then polls the main looper until the WebView has loaded a URL. Tests check that URL and
 * what the page is handed after onPageFinished. They also check what the WebViewClient does with
 * analytics and market links, and, through flushed, the last message DMOAnalytics logs on a flush.
 */
package com.velvilix.referralstore;

import static com.velvilix.referralstore.DMNReferralStoreActivity.APP_ID;
import static com.velvilix.referralstore.DMNReferralStoreActivity.BOOT_URL;
import static com.velvilix.referralstore.DMNReferralStoreActivity.DMO_USER_ID;
import static com.velvilix.referralstore.DMNReferralStoreActivity.GCS_URL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.disneymobile.analytics.DMOAnalytics;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.net.InetSocketAddress;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DMNReferralStoreActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private HttpServer server;
	private String base;
	/**
	 * Written on the server's thread by the /config handler and read by the test after open
	 * returns.
	 */
	private String query;

	@Before
	public void setUp() throws Exception {
		new DMOAnalytics(app, "key", "secret"); // this test's app's analytics manager
		// Port 0 lets the system pick a free port, and a backlog of 0 takes the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/config", exchange -> {
			query = exchange.getRequestURI().getQuery();
			// base is read when the request arrives, after setUp has set it, so the body carries
			// the real port.
			byte[] body = ("{\"store\":\"" + base + "/referralstore/storefronts/spring_sale/\"}").getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		// Built from the bound port, which is only known once the server exists.
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/** Opens the store as showReferralStore does, and waits for its first page. */
	private WebView open(String gcsPath) throws InterruptedException {
		Intent intent = new Intent(app, DMNReferralStoreActivity.class).putExtra(APP_ID, "com.example.game")
				.putExtra(DMO_USER_ID, "u1").putExtra(BOOT_URL, base + "/referralstore/bootstrap/").putExtra(GCS_URL, base + gcsPath);
		DMNReferralStoreActivity store = Robolectric.buildActivity(DMNReferralStoreActivity.class, intent).setup().get();
		// The store's WebView is the first child of the activity's content view.
		WebView view = (WebView) ((ViewGroup) store.findViewById(android.R.id.content)).getChildAt(0);
		// Polls up to 250 times with 20 ms sleeps, about 5 s, idling the main looper each turn so
		// posted work can run; it returns the view even if nothing was loaded.
		for (int i = 0; i < 250 && shadowOf(view).getLastLoadedUrl() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return view;
	}

	/**
	 * Flushes the queue and returns the newest DMOAnalytics log message; if nothing was logged,
	 * logs.get(-1) throws.
	 */
	private String flushed() {
		DMOAnalytics.sharedAnalyticsManager().flushAnalyticsQueue();
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("DMOAnalytics");
		return logs.get(logs.size() - 1).msg;
	}

	@Test
	public void onlineFetchesConfigThenHandsThePageItsStoreUrl() throws Exception {
		WebView view = open("/config");
		assertEquals(base + "/referralstore/bootstrap/", shadowOf(view).getLastLoadedUrl());
		// Only the prefix is checked: app_id and dmo_user_id come from the intent extras, and the
		// language value is left out.
		assertTrue(query, query.startsWith("app_id=com.example.game&dmo_user_id=u1&language="));
		// Robolectric's WebView does not load pages, so the finished-page callback is invoked by
		// hand.
		shadowOf(view).getWebViewClient().onPageFinished(view, base + "/referralstore/bootstrap/");
		// The store URL from the config body is handed to the page as a javascript: call to
		// getGCSData with a storeURL field.
		assertEquals("javascript:getGCSData({\"storeURL\":\"" + base + "/referralstore/storefronts/spring_sale/\"});",
				shadowOf(view).getLastLoadedUrl());
		String sent = flushed();
		// Finishing the bootstrap page must have queued an ad_action event for creative
		// Main_Button.
		assertTrue(sent, sent.contains("\"event\":\"ad_action\"") && sent.contains("\"creative\":\"Main_Button\""));
	}

	@Test
	public void failedFetchLoadsTheDefaultStore() throws Exception {
		// The server has no /missing context, so the config fetch fails and the store falls back
		// to its default URL, which is compared after trim.
		WebView view = open("/missing");
		assertEquals("http://cdn.example/mobilenetwork/referralstore/default_store/", shadowOf(view).getLastLoadedUrl().trim());
	}

	@Test
	public void offlineLoadsTheOfflinePage() throws Exception {
		// A null active network makes the activity treat the device as offline.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals("file:///android_asset/offline.html", shadowOf(open("/config")).getLastLoadedUrl());
		String page = new String(app.getAssets().open("offline.html").readAllBytes(), "UTF-8"); // the page is the app's
		assertTrue(page.contains("No network connection"));
	}

	@Test
	public void analyticsLinksAreLoggedAndMarketLinksOpenTheStoreApp() throws Exception {
		WebView view = open("/config");
		WebViewClient client = shadowOf(view).getWebViewClient();
		// Flushes the events queued while opening, so the next flushed shows only what the click
		// logged.
		flushed();
		// A true return means the client handled the URL itself; the query parameters creative,
		// offer and type become fields of the logged event.
		assertTrue(client.shouldOverrideUrlLoading(view, base + "/dmoanalytics?creative=Banner&offer=frozen&type=Click"));
		String sent = flushed();
		assertTrue(sent, sent.contains("\"creative\":\"Banner\"") && sent.contains("\"offer\":\"frozen\"") && sent.contains("\"type\":\"Click\""));
		assertTrue(client.shouldOverrideUrlLoading(view, "market://details?id=com.example.frozen"));
		// The market link must start a VIEW intent whose data is the unchanged market URL.
		Intent market = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " market://details?id=com.example.frozen", market.getAction() + " " + market.getData());
	}
}
