package com.velvilix.referralstore;

/**
 * Compile-time constants: code that reads them inlines the value, so it must be recompiled after a
 * change.
 */
public class DMNReferralStoreConstants {
	/** The store's config is fetched from the GCS url before the store loads (the only path that loads it). */
	public static final boolean ENABLE_GCS_JSON_CALL = true;
}
