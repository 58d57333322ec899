/*
 * Shows a referral store page full-screen in a WebView and reports store interactions to
 * DMOAnalytics. onCreate reads launch parameters from the intent extras, falling back to built-in
 * defaults, builds a device description entity, creates the WebView, and then either loads a
 * bundled offline page or fetches a configuration response and loads the boot URL. When the boot
 * page finishes, the inner WebViewClient builds a storefront URL from bootUrl and that response
 * and injects it into the page through a JavaScript call. Links the page opens that contain
 * "dmoanalytics" become analytics events, and market links go to an outside activity.
 */
package com.velvilix.referralstore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.disneymobile.analytics.DMOAnalytics;
import com.velvilix.referralstore.entities.DMNAnalyticsEntity;
import com.velvilix.referralstore.entities.DMNReferralStoreEntity;
import com.velvilix.referralstore.utils.DMNReferralStoreUtils;
import com.velvilix.referralstore.utils.HttpCallback;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * JavaScript is enabled on the store WebView in initWebView, and this annotation silences lint
 * about it.
 */
@SuppressLint("SetJavaScriptEnabled")
public class DMNReferralStoreActivity extends Activity {
	/**
	 * Starts as the boot_url extra or a default, and is replaced by the default store URL if the
	 * configuration request fails; onPageFinished matches finished pages against its current
	 * value.
	 */
	private String bootUrl;
	private String gcsUrl;
	private String dmoUserId;
	/**
	 * player_id for analytics: disneyId when given, else dmoUserId; if both are null, no player_id
	 * is sent.
	 */
	private String disneyUserId;
	private String disneyId;
	private String appId;
	/**
	 * Body of a successful configuration response; it stays null on failure or with no network,
	 * which makes onPageFinished skip the JavaScript injection.
	 */
	private String jsonString;
	private WebView referralStoreWebView;
	private DMNReferralStoreEntity referralStoreEntity;
	private ProgressDialog progressBar;
	private boolean enableDebugLog = false;

	private static final String TAG = "ReferralStore";

	/**
	 * Intent extra keys read in initDataFromIntent; ShowReferralStore fills APP_ID, DMO_USER_ID,
	 * BOOT_URL and GCS_URL but not DISNEY_ID.
	 */
	public static final String APP_ID = "app_id";
	public static final String DMO_USER_ID = "dmo_user_id";
	public static final String BOOT_URL = "boot_url";
	public static final String GCS_URL = "gcs_url";
	public static final String DISNEY_ID = "disney_id";

	/** The store on screen, which hideReferralStore closes; null when none is open. */
	public static DMNReferralStoreActivity shown;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the version check, so it is recorded even when onCreate returns early;
		// onDestroy clears it.
		shown = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		try {

			String dmoVersion = "3.0.0";
			if (dmoVersion != null) {
				// The pattern splits on '.' or '+', so "3.0.0" gives [3, 0, 0]; the first two
				// parts form 3.0, which is above 2.2, so nothing is logged.
				String[] mainVersion = dmoVersion.split("[.+]");
				float finalVersion = Float.valueOf(mainVersion[0] + "." + mainVersion[1]).floatValue();
				if (finalVersion <= 2.2) {
					Log.e("DMOAnalytics Version", "DMOAnaltyics version should be greater than 2.2");
				}
			}
		} catch (Exception ex) {
			Log.e("DMOAnalytics Version", "EXCEPTION: DMOAnaltyics version should be greater than 2.2");
			// Any exception while parsing, such as a version with fewer than two parts, ends
			// onCreate before the intent is read or the WebView is created.
			return;
		}

		// Get values from Intent.
		initDataFromIntent();

		// Initalize referralstore entity.
		initalizeEntity();

		// Initialize webview.
		initWebView();

		if (!DMNReferralStoreUtils.checkNetworkConnection(getBaseContext())) {
			// If network connection is not there load offline page.
			loadOfflinePage();
			logDebug("No Network Available");
		} else {

			// When this flag is off, this branch sets up no dialog, no custom WebViewClient and no
			// URL load; only the analytics call below runs.
			if (DMNReferralStoreConstants.ENABLE_GCS_JSON_CALL) {
				// Get json object and then show the webview
				progressBar = ProgressDialog.show(DMNReferralStoreActivity.this, null, "Loading...");
				// Cancelable so the user can close it with back; otherwise it is dismissed in
				// onPageFinished or onDestroy.
				progressBar.setCancelable(true);
				// Installed only here, so the offline page and the flag-off path run without the
				// injection, analytics and market-link handling.
				referralStoreWebView.setWebViewClient(new ReferralStoreWebViewClient());
				// Both callbacks load through loadUrlInWebView, which posts to the UI thread, so
				// they may arrive on any thread.
				DMNReferralStoreUtils.getConfigGCSJSON(this, referralStoreEntity, new HttpCallback() {
					@Override
					public void onSuccess(String response) {
						// Stored before the load starts, because onPageFinished reads it when the
						// boot page completes.
						jsonString = response;
						loadUrlInWebView(bootUrl);
						logDebug("GCS:" + response);
					}

					@Override
					public void onFailure(String error) {
						// If any error occurs in the call load the preset
						// default store url.
						bootUrl = "http://cdn.example/mobilenetwork/referralstore/default_store/";
						loadUrlInWebView(bootUrl);
						logError("Error in Getting GCS:" + error);
					}
				});
			}

			// Call Analytics to log the MORE button click.
			logAnalyticsData(true, null);
		}
	}

	@Override
	protected void onDestroy() {
		// Cleared only if no newer store instance has replaced this one in the static field.
		if (shown == this) {
			shown = null;
		}
		// Dismissed here when the activity ends before any page has finished loading.
		if (progressBar != null && progressBar.isShowing()) {
			progressBar.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * This method validates and gets values from Intent.
	 */
	private void initDataFromIntent() {
		// With no extras, every field stays null and the defaults below apply.
		if (getIntent().getExtras() != null) {

			bootUrl = getIntent().getExtras().getString(BOOT_URL);
			gcsUrl = getIntent().getExtras().getString(GCS_URL);
			dmoUserId = getIntent().getExtras().getString(DMO_USER_ID);
			disneyId = getIntent().getExtras().getString(DISNEY_ID);
			appId = getIntent().getExtras().getString(APP_ID);
		}

		// Collects one message per missing or invalid URL and replaces each bad value with its
		// default, so both URLs are non-null afterwards; for example, a boot_url of "not a url"
		// fails isValidUrl and adds "Invalid bootUrl.".
		StringBuffer missingParamsSB = new StringBuffer();
		if (bootUrl == null) {
			bootUrl = "http://cdn.example/mobilenetwork/referralstore/bootstrap/";
			missingParamsSB.append(BOOT_URL + " is missing. \n");
		} else if (!URLUtil.isValidUrl(bootUrl)) {
			bootUrl = "http://cdn.example/mobilenetwork/referralstore/bootstrap/";
			missingParamsSB.append("Invalid bootUrl. \n");
		}
		if (gcsUrl == null) {
			gcsUrl = "https://api.example/mobilenetwork/referralstore/v1/config";
			missingParamsSB.append(GCS_URL + " is missing. \n");
		} else if (!URLUtil.isValidUrl(gcsUrl)) {
			gcsUrl = "https://api.example/mobilenetwork/referralstore/v1/config";
			missingParamsSB.append("Invalid gcs_url. \n");
		}
		disneyUserId = (disneyId == null) ? dmoUserId : disneyId;
		// appId gets a default when absent; unlike the URLs, a missing appId or user id is not
		// reported in the error log.
		appId = (appId == null) ? "com.example.referralstore" : appId;
		if (missingParamsSB.length() > 0) {
			logError("Initialization error:Missing parameters - " + missingParamsSB.toString());
		}
	}

	/**
	 * This method is to initialize webview.
	 */
	private void initWebView() {
		referralStoreWebView = new WebView(this);
		// JavaScript is needed for the javascript: call made in onPageFinished.
		referralStoreWebView.getSettings().setJavaScriptEnabled(true);
		referralStoreWebView.getSettings().setDomStorageEnabled(true);
		referralStoreWebView.getSettings().setAllowFileAccess(true);
		referralStoreWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// Set the view to web view
		setContentView(referralStoreWebView);
		referralStoreWebView.setWebChromeClient(new WebChromeClient());

	}

	/**
	 * This method is used to load url into webview.
	 * 
	 * @param url
	 */
	private void loadUrlInWebView(final String url) {
		// WebView calls must run on the UI thread, and posting lets the HTTP callbacks call this
		// from whatever thread they run on.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// load url into webview
				referralStoreWebView.loadUrl(url);
				logDebug("Loading URL:" + url);
			}
		});
	}

	/**
	 * This method is used to load offline page when there is no network.
	 */
	private void loadOfflinePage() {
		// Called from onCreate on the UI thread, so it loads directly rather than through
		// loadUrlInWebView.
		referralStoreWebView.loadUrl("file:///android_asset/offline.html");

	}

	/**
	 * This method is to call the analytics and log all the analytics data.
	 * 
	 * @param isMoreButton
	 * @param analyticsEntity
	 */
	public void logAnalyticsData(boolean isMoreButton, DMNAnalyticsEntity analyticsEntity) {
		// Initalize and set all the data
		try {
			// Base fields are set first, and the branch below adds or overrides them; for
			// instance, a placement sent by the page replaces "More_Disney".
			Map<String, String> dataMap = new HashMap<String, String>();

			if (disneyUserId != null) {
				dataMap.put("player_id", disneyUserId);
			}
			// Relies on initalizeEntity having run; a null entity throws here, and the exception
			// is caught and logged below, so no event is sent.
			dataMap.put("locale", referralStoreEntity.getLanguage());
			dataMap.put("placement", "More_Disney");
			dataMap.put("referralstore_version", "01.02.00");

			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// Compares the current display size: 1920 wide by 1080 high gives Landscape, while a
			// square display counts as Portrait.
			dataMap.put("orientation", (metrics.heightPixels < metrics.widthPixels) ? "Landscape" : "Portrait");

			// The MORE-button case ignores analyticsEntity; when isMoreButton is false and the
			// entity is null, only the base fields are sent.
			if (isMoreButton) {
				// If is button is true then logging main page info
				// creative
				// url
				// type
				dataMap.put("creative", "Main_Button");
				dataMap.put("url", bootUrl);
				dataMap.put("type", "Tap");

			} else if (analyticsEntity != null) {
				// If analytics entity is defined then logging object properties
				// to the analytics

				dataMap.put("type", (analyticsEntity.getType() != null) ? analyticsEntity.getType() : "Tap");
				if (analyticsEntity.getCreative() != null) {
					dataMap.put("creative", analyticsEntity.getCreative());
				}
				if (analyticsEntity.getPlacement() != null) {
					dataMap.put("placement", analyticsEntity.getPlacement());
				}
				if (analyticsEntity.getOffer() != null) {
					dataMap.put("offer", analyticsEntity.getOffer());
				}
				if (analyticsEntity.getGrossRevenue() != null) {
					dataMap.put("gross_revenue", analyticsEntity.getGrossRevenue());
				}
				if (analyticsEntity.getCurrency() != null) {
					dataMap.put("currency", analyticsEntity.getCurrency());
				}
				if (analyticsEntity.getMessage() != null) {
					dataMap.put("message", analyticsEntity.getMessage());
				}
				if (analyticsEntity.getUrl() != null) {
					dataMap.put("url", analyticsEntity.getUrl());
				}
			}

			// Call logEvent with event name "ad_action" and with data for those
			// params
			logEvent("ad_action", dataMap);

			logDebug("Analytics Data:" + dataMap);

		} catch (IllegalStateException ex) {
			// Both handlers only log the message, and the event is dropped.
			logError(ex.getMessage());
		} catch (Exception ex) {
			logError(ex.getMessage());
		}
	}

	/**
	 * This method is to initialize the framework entity with all the
	 * devicespecific values and also it will be passed to the backend call for
	 * url.
	 */
	public DMNReferralStoreEntity initalizeEntity() {
		// The entity is built once and cached, so later calls return the same object;
		// initDataFromIntent must run first, because gcsUrl, dmoUserId, disneyId and appId are
		// copied in here.
		if (referralStoreEntity == null) {
			TelephonyManager telmanager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			// A device with no phone radio (PHONE_TYPE_NONE) is reported as a Tablet.
			String deviceType = (telmanager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) ? "Tablet" : "Phone";
			referralStoreEntity = new DMNReferralStoreEntity();
			// A separate WebView is created only to read its default user agent string.
			referralStoreEntity.setUserAgentStr(new WebView(this).getSettings().getUserAgentString());
			DisplayMetrics metrics = this.getResources().getDisplayMetrics();
			referralStoreEntity.setLanguage(Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry()); // eg:en-US
			referralStoreEntity.setPixelDensity(metrics.densityDpi + ""); // pixel density
			referralStoreEntity.setDeviceType(deviceType);
			// For example, 1080 wide by 1920 high gives "1080X1920".
			referralStoreEntity.setDimensions(metrics.widthPixels + "X" + metrics.heightPixels); // widthXheight
			referralStoreEntity.setHeight(metrics.heightPixels);
			referralStoreEntity.setWidth(metrics.widthPixels);
			referralStoreEntity.setLocation(Locale.getDefault().getCountry());
			referralStoreEntity.setGcsUrl(gcsUrl);
			referralStoreEntity.setDmoUserId(dmoUserId);
			referralStoreEntity.setDisneyId(disneyId);
			referralStoreEntity.setAppId(appId);
		}

		return referralStoreEntity;
	}

	/**
	 * This method will be used to log debug messagages.
	 * 
	 * @param debugMsg
	 */
	private void logDebug(String debugMsg) {
		// enableDebugLog starts false and nothing here sets it, so debug messages stay off unless
		// the field is changed.
		if (enableDebugLog)
			Log.d(TAG, debugMsg);
	}

	/**
	 * This method will be user to error messages.
	 * 
	 * @param errorMsg
	 */
	private void logError(String errorMsg) {
		Log.e(TAG, errorMsg);
	}

	/**
	 * A null or empty context logs the bare event name; otherwise the map becomes a JSONObject.
	 * Only NoSuchMethodError is caught, for an analytics library that lacks these methods; other
	 * failures reach the caller, and logAnalyticsData catches and logs them.
	 */
	public void logEvent(String eventName, Map<String, String> eventContext)
	{
		try
		{
			DMOAnalytics analytics = DMOAnalytics.sharedAnalyticsManager();

			if ((eventContext == null) || (eventContext.size()==0))
			{
				analytics.logAnalyticsEvent(eventName);
			}
			else
			{
				JSONObject jsonObject = new JSONObject(eventContext);
				analytics.logAnalyticsEventWithContext(eventName, jsonObject);
			}		
		}
		catch(NoSuchMethodError e)
		{
			Log.e("DMOAnalytics Version", "EXCEPTION: DMOAnaltyics version should be greater than 2.2");
		}
	}
	
	/**
	 * Extends the webViewClient, overriding the necessary methods so that we
	 * can handle the onPageFinished and the shouldOverrideUrlLoading functionality.
	 */
	private class ReferralStoreWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			// Runs for every finished page, so the dialog goes away after the first load, whether
			// that is the boot, default or any other page.
			if (progressBar != null && progressBar.isShowing()) {
				progressBar.dismiss();
			}

			if (DMNReferralStoreConstants.ENABLE_GCS_JSON_CALL) {
				// Only the boot page, matched by substring against the current bootUrl, gets the
				// data, and only after a successful configuration response.
				if (url.contains(bootUrl)) {
					if (jsonString != null) {
						StringBuffer jsonresp = new StringBuffer();

						jsonresp.append("{\"storeURL\":\"");
						String delims = "[/]+";
						String[] baseUrl = bootUrl.split(delims);
						baseUrl[baseUrl.length - 1] = "storefronts";
						int index = 0;
						String[] storeUrl = jsonString.split(delims);
						for (String part : baseUrl) {
							if (index == 0) {
								jsonresp.append(part + "//");
								index++;
								continue;
							}
							jsonresp.append(part + "/");
						}

						// Traversing through part of url to get only string.
						// a.com/something/getstringresponse/
						jsonresp.append(storeUrl[storeUrl.length - 2] + "/\"}");

						// The object literal is passed to the page's getGCSData function by
						// loading a javascript: URL.
						referralStoreWebView.loadUrl("javascript:getGCSData(" + jsonresp.toString() + ");");
					}
				}
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Any URL containing "dmoanalytics" anywhere becomes an analytics event built from its
			// query parameters; absent parameters are null and logAnalyticsData leaves them out.
			// Returning true stops the WebView from navigating.
			if (url.contains("dmoanalytics")) {

				Uri uri = Uri.parse(url);
				DMNAnalyticsEntity dmnAnalyticsEntity = new DMNAnalyticsEntity();
				dmnAnalyticsEntity.setPlayerId(uri.getQueryParameter("player_id"));
				dmnAnalyticsEntity.setPlacement(uri.getQueryParameter("placement"));
				dmnAnalyticsEntity.setCreative(uri.getQueryParameter("creative"));
				dmnAnalyticsEntity.setOffer(uri.getQueryParameter("offer"));
				dmnAnalyticsEntity.setType(uri.getQueryParameter("type"));
				dmnAnalyticsEntity.setGrossRevenue(uri.getQueryParameter("gross_revenue"));
				dmnAnalyticsEntity.setCurrency(uri.getQueryParameter("currency"));
				dmnAnalyticsEntity.setLocale(uri.getQueryParameter("locale"));
				dmnAnalyticsEntity.setMessage(uri.getQueryParameter("message"));
				dmnAnalyticsEntity.setUrl(uri.getQueryParameter("url"));
				logAnalyticsData(false, dmnAnalyticsEntity);
				return true;
			} else if (url.contains("market://")) {
				Intent storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(storeIntent);
				return true;
			}
			// Every other URL gets the default WebViewClient handling.
			return super.shouldOverrideUrlLoading(view, url);
		}
	}

}
