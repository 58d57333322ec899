// Stand-in for Google Play games services' achievements (com.google.android.gms.games.achievement): keeps each
// achievement's state by id (revealed, unlocked, steps) in the player's account (GoogleApiClient.account) and logs
// each change. Its achievements screen is an outside screen.
package com.google.android.gms.games.achievement;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

public class Achievements
{
	private static final String TAG = "Achievements";

	public void reveal(GoogleApiClient apiClient, String id)
	{
		GoogleApiClient.account(apiClient.getContext()).edit().putBoolean(id + ".revealed", true).commit();
		Log.i(TAG, id + " revealed");
	}

	public void unlock(GoogleApiClient apiClient, String id)
	{
		GoogleApiClient.account(apiClient.getContext()).edit().putBoolean(id + ".revealed", true)
				.putBoolean(id + ".unlocked", true).commit();
		Log.i(TAG, id + " unlocked");
	}

	public void increment(GoogleApiClient apiClient, String id, int numSteps)
	{
		SharedPreferences account = GoogleApiClient.account(apiClient.getContext());
		int steps = account.getInt(id + ".steps", 0) + numSteps;
		account.edit().putInt(id + ".steps", steps).commit();
		Log.i(TAG, id + " steps: " + steps);
	}

	public Intent getAchievementsIntent(GoogleApiClient apiClient)
	{
		return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
	}
}
