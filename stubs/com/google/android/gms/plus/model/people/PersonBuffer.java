// Stand-in for Google+'s PersonBuffer (com.google.android.gms.plus.model.people): the people a load gave, until closed.
package com.google.android.gms.plus.model.people;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class PersonBuffer implements Iterable<Person>
{
	private List<Person> mPeople;

	public PersonBuffer(List<Person> people)
	{
		mPeople = people;
	}

	@Override
	public Iterator<Person> iterator()
	{
		return mPeople.iterator();
	}

	/** Releases the people: the buffer is empty from then on. */
	public void close()
	{
		mPeople = Collections.emptyList();
	}
}
