// Stand-in for Google+'s Person (com.google.android.gms.plus.model.people): a person of the people file (see People):
// id, display name, and object type ("person", or "page").
package com.google.android.gms.plus.model.people;

import org.json.JSONObject;

public final class Person
{
	public static final class ObjectType
	{
		public static final int PERSON = 0;
		public static final int PAGE = 1;
	}

	private final JSONObject mPerson;

	public Person(JSONObject person)
	{
		mPerson = person;
	}

	public boolean hasId()
	{
		return mPerson.has("id");
	}

	public String getId()
	{
		return mPerson.optString("id", null);
	}

	public String getDisplayName()
	{
		return mPerson.optString("displayName", null);
	}

	public boolean hasObjectType()
	{
		return mPerson.has("objectType");
	}

	public int getObjectType()
	{
		return "page".equals(mPerson.optString("objectType")) ? ObjectType.PAGE : ObjectType.PERSON;
	}
}
