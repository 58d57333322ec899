// Stand-in for Google+'s People API (com.google.android.gms.plus): the signed-in player and the people visible to
// them, read from the people file named by -Dgms.people (by default people.json beside this file, found from the
// project folder): {"me": person, "visible": [person, ...]}, a person being {"id", "displayName", "objectType":
// "person" or "page"}. Its calls need a client connected with Plus.API. A load that can't read the file answers
// status 7 (a network error).
package com.google.android.gms.plus;

import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class People
{
	private static final String TAG = "People";

	/** loadVisible's order: ALPHABETICAL, by display name (else the file's order). */
	public interface OrderBy
	{
		int ALPHABETICAL = 0;
	}

	public static final class LoadPeopleResult
	{
		private final Status mStatus;
		private final PersonBuffer mPersonBuffer;

		LoadPeopleResult(Status status, PersonBuffer personBuffer)
		{
			mStatus = status;
			mPersonBuffer = personBuffer;
		}

		public Status getStatus()
		{
			return mStatus;
		}

		public PersonBuffer getPersonBuffer()
		{
			return mPersonBuffer;
		}
	}

	/** The signed-in player, or null when the people file can't be read. */
	public Person getCurrentPerson(GoogleApiClient apiClient)
	{
		try
		{
			return new Person(read(apiClient).getJSONObject("me"));
		}
		catch (Exception e)
		{
			Log.e(TAG, "no current person: " + e);
			return null;
		}
	}

	/** The people visible to the player, all in one page (pageToken null). */
	public PendingResult<LoadPeopleResult> loadVisible(GoogleApiClient apiClient, int orderBy, String pageToken)
	{
		// pageToken is ignored here, unlike Google+, where it picks the next page of a paged load.
		List<Person> visible = new ArrayList<Person>();
		Status status = new Status(0);
		try
		{
			JSONArray people = read(apiClient).getJSONArray("visible");
			for (int i = 0; i < people.length(); i++)
			{
				visible.add(new Person(people.getJSONObject(i)));
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, "people not loaded: " + e);
			status = new Status(7);
		}
		if (orderBy == OrderBy.ALPHABETICAL)
		{
			visible.sort(Comparator.comparing(person -> String.valueOf(person.getDisplayName())));
		}
		return new PendingResult<LoadPeopleResult>(new LoadPeopleResult(status, new PersonBuffer(visible)));
	}

	private static JSONObject read(GoogleApiClient apiClient) throws Exception
	{
		if (!apiClient.hasConnectedApi(Plus.API))
		{
			throw new IllegalStateException("GoogleApiClient is not connected with Plus.API");
		}
		String file = System.getProperty("gms.people", "stubs/com/google/android/gms/plus/people.json");
		return new JSONObject(new String(Files.readAllBytes(Paths.get(file)), "UTF-8"));
	}
}
