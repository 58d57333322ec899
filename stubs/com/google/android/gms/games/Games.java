// Stand-in for Google Play games services' entry point (com.google.android.gms.games.Games): its API, its achievements,
// and signing the player out of the account kept by the GoogleApiClient stand-in.
package com.google.android.gms.games;

import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.achievement.Achievements;

public final class Games
{
	public static final Api API = new Api("Games.API");
	public static final Achievements Achievements = new Achievements();

	public static void signOut(GoogleApiClient apiClient)
	{
		GoogleApiClient.account(apiClient.getContext()).edit().remove(GoogleApiClient.SIGNED_IN).commit();
		Log.i("Games", "signed out");
	}
}
