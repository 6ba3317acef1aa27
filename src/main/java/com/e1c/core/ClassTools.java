/*
 * Finds the map entry for a class or a registered supertype: the exact class, then each declared
 * interface recursively in order, then the superclass chain; the pair returned holds the matched
 * key.
 */
package com.e1c.core;

import com.e1c.base.KeyValue;

import java.util.Map;

public class ClassTools
{
	public static <V> KeyValue<Class<?>, V> getEntryByDerivedClass(Map<Class<?>, V> map, Class<?> key)
	{
		if (key == null)
			return null;
		else
		{
			V value = map.get(key);

			if (value != null)
				return new KeyValue<Class<?>, V>(key, value);
			else
			{
				for (Class<?> intf : key.getInterfaces())
				{
					KeyValue<Class<?>, V> e = getEntryByDerivedClass(map, intf);
					if (e != null)
						return e;
				}

				return getEntryByDerivedClass(map, key.getSuperclass());
			}
		}
	}
}
