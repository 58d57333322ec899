// Stand-in for Google Play games services' achievements (com.google.android.gms.games.achievement): keeps each
// achievement's state by id (revealed, unlocked, steps) in the player's account (GoogleApiClient.account) and logs
// each change. Its achievements screen is an outside screen. unlockImmediate answers a result: status 0, or 3003 when
// the achievement was unlocked already.
package com.google.android.gms.games.achievement;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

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

	public PendingResult<UpdateAchievementResult> unlockImmediate(GoogleApiClient apiClient, String id)
	{
		boolean unlocked = GoogleApiClient.account(apiClient.getContext()).getBoolean(id + ".unlocked", false);
		unlock(apiClient, id);
		return new PendingResult<UpdateAchievementResult>(new UpdateAchievementResult(new Status(unlocked ? 3003 : 0), id));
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

	public static final class UpdateAchievementResult
	{
		private final Status mStatus;
		private final String mAchievementId;

		UpdateAchievementResult(Status status, String achievementId)
		{
			mStatus = status;
			mAchievementId = achievementId;
		}

		public Status getStatus()
		{
			return mStatus;
		}

		public String getAchievementId()
		{
			return mAchievementId;
		}
	}
}
