package com.zalmevia.analytics.functions;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.zalmevia.analytics.util.FREUtils;
import com.zalmevia.analytics.util.LogLevel;
import com.velvilix.referralstore.DMNReferralStoreActivity;

/**
 * This class is used to show the Referral Store<br>
 * 4 arguments have to be passed <br>
 * 1. app_id <br>
 * 2. dmo_user_id <br>
 * 3. boot_url - The boot_url has to be a valid URL must not be null<br>
 * 4. gcs_url - The gcs_url has to be a valid URL must not be null<br>
 * 
 */
public class ShowReferralStore implements FREFunction
{
	public static final String KEY = "showReferralStore";

	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		// An application context, not an activity, which is why the intent needs
		// FLAG_ACTIVITY_NEW_TASK.
		Context contextFromActivity = context.getActivity().getApplicationContext();
		try
		{
			Log.d("ReferralStore", "Showing referral store.");
			Bundle b = new Bundle();
			// Needs at least four args. Fewer, or a null one, throws into the catch below.
			// DISNEY_ID is never sent, so the activity uses dmo_user_id as player id.
			b.putString(DMNReferralStoreActivity.APP_ID, args[0].getAsString());
			b.putString(DMNReferralStoreActivity.DMO_USER_ID, args[1].getAsString());
			b.putString(DMNReferralStoreActivity.BOOT_URL, args[2].getAsString());
			b.putString(DMNReferralStoreActivity.GCS_URL, args[3].getAsString());

			Intent intent = new Intent(contextFromActivity, DMNReferralStoreActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtras(b);
			contextFromActivity.startActivity(intent);
		}
		 catch (Exception e) {
		 Log.d("ReferralStore", "Failed to show store due to: " +
		 e.getMessage());
		 FREUtils.logEvent(context, LogLevel.FATAL, FREUtils.ERROR_METHOD_FAILED, FREUtils.getClassName(), e.getMessage());
		 }
		// Always returns null to ActionScript. Failures surface only as the status event.
		return null;
	}
}
