package com.zalmevia.analytics.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.velvilix.referralstore.DMNReferralStoreActivity;

/**
 * This class is used to hide the Referral Store that ShowReferralStore opened<br>
 * It does nothing when no store is open
 */
public class HideReferralStore implements FREFunction
{
	public static final String KEY = "hideReferralStore";

	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		DMNReferralStoreActivity store = DMNReferralStoreActivity.shown;
		if (store != null)
		{
			store.finish();
		}
		return null;
	}
}
