/*
 * Network helpers for the referral store: one reports whether the device has a connected network,
 * the other fetches the store's config with an HTTP GET on a new thread and hands the body or an
 * error string to an HttpCallback. The callback runs on that worker thread, so a caller that
 * touches views must post to the main thread itself.
 */
package com.velvilix.referralstore.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.velvilix.referralstore.entities.DMNReferralStoreEntity;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class DMNReferralStoreUtils {

	/**
	 * Whether the device has a connected network.
	 */
	public static boolean checkNetworkConnection(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager.getActiveNetworkInfo();
		// With no active network the manager gives null, which counts as not connected.
		return network != null && network.isConnected();
	}

	/**
	 * Fetches the store's config off the main thread: an HTTP GET of the entity's GCS url with the
	 * entity's values as query parameters. The body goes to onSuccess, any failure to onFailure.
	 */
	public static void getConfigGCSJSON(Activity activity, final DMNReferralStoreEntity entity, final HttpCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Insertion order is kept, so the parameters go into the query in this order.
				Map<String, Object> params = new LinkedHashMap<String, Object>();
				params.put("app_id", entity.getAppId());
				params.put("dmo_user_id", entity.getDmoUserId());
				params.put("disney_id", entity.getDisneyId());
				params.put("language", entity.getLanguage());
				params.put("location", entity.getLocation());
				params.put("device_type", entity.getDeviceType());
				params.put("dimensions", entity.getDimensions());
				params.put("width", entity.getWidth());
				params.put("height", entity.getHeight());
				params.put("pixel_density", entity.getPixelDensity());
				String body = null;
				String error;
				try {
					StringBuilder url = new StringBuilder(entity.getGcsUrl());
					char separator = '?';
					// Null values are left out; the first kept one gets '?' and later ones '&', so
					// app_id a, a null dmo_user_id and language "en US" give
					// ?app_id=a&language=en+US.
					for (Map.Entry<String, Object> param : params.entrySet()) {
						if (param.getValue() != null) {
							url.append(separator).append(param.getKey()).append('=')
									.append(URLEncoder.encode(param.getValue().toString(), "UTF-8"));
							separator = '&';
						}
					}
					HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
					try {
						connection.setRequestProperty("User-Agent", entity.getUserAgentStr());
						int code = connection.getResponseCode();
						// Set before reading so that any non-200 code reaches onFailure with this
						// text.
						error = "HTTP " + code + " from " + url;
						if (code == HttpURLConnection.HTTP_OK) {
							try (InputStream in = connection.getInputStream()) {
								body = new String(in.readAllBytes(), "UTF-8");
							}
						}
					} finally {
						connection.disconnect();
					}
				} catch (IOException e) {
					// A malformed url or a failed connect or read lands here and replaces the HTTP
					// text.
					error = e.toString();
				}
				// Only a null body fails; an empty 200 body still goes to onSuccess.
				if (body != null) {
					callback.onSuccess(body);
				} else {
					callback.onFailure(error);
				}
			}
		}).start();
	}
}
