/*
 * Builds HashSets from arrays, read lists and read sets, and removes keys from existing sets.
 */
package com.e1c.core.collection;

import com.e1c.base.collection.IReadList;
import com.e1c.base.collection.IReadSet;
import com.e1c.core.Close;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

public class SetTools
{
	public static <V> Set<V> newSet(@SuppressWarnings("unchecked") V...  values)
	{
		// Repeated values collapse to one entry.
		return new HashSet<>(Arrays.asList(values));
	}

	public static <V> Set<V> newSet(IReadList<V> values)
	{
		HashSet<V> set = new HashSet<>(values.knownSize());
		values.forAll(set::add);
		return set;
	}

	public static <V> Set<V> copy(IReadSet<V> s)
	{
		// A ReadSet is copied straight from its inner set. Other sets are enumerated into a set
		// presized to knownSize, and the enumeration is closed even if adding fails.
		if (s instanceof ReadSet)
		{
			ReadSet<V> rs = (ReadSet<V>) s;
			return new HashSet<>(rs.innerSet());
		}

		// default
		HashSet<V> c = new HashSet<>(s.knownSize());
		Enumeration<V> en = s.getEnumeration();
		try
		{
			while (en.hasMoreElements())
				c.add(en.nextElement());
		}
		finally
		{
			Close.closeOne(en);
		}
		return c;
	}

	public static <V> Set<V> remove(Set<V> set, V... keys)
	{
		// Removes in place and returns the same set that was passed in.
		for (int i = 0; i < keys.length; i++)
			set.remove(keys[i]);

		return set;
	}
}
