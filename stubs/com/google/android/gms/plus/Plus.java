// Stand-in for Google+'s entry point (com.google.android.gms.plus.Plus): its API, for GoogleApiClient.Builder.addApi,
// and its People API.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;

public final class Plus
{
	public static final Api API = new Api("Plus.API");

	public static final People PeopleApi = new People();
}
