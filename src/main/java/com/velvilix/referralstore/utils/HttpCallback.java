package com.velvilix.referralstore.utils;

/**
 * Hears how an HTTP call ended: the response body, or what went wrong.
 */
public interface HttpCallback {
	void onSuccess(String response);

	void onFailure(String error);
}
