/*
 * Supplies ready-made IReducer instances for Reduce.to. One copies the elements into a list, and
 * the other converts Number elements into an int array.
 */
package com.e1c.core.collection;

import com.e1c.base.collection.IEnumerationProps;
import com.e1c.base.collection.IKnownSize;
import com.e1c.base.collection.IMaxSize;
import com.e1c.base.collection.IReducer;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

public class Reducers
{
	public static <TIn> IReducer<TIn, List<TIn>> list()
	{
		return (en, props) -> LineList.copy(en);
	}

	public static <TIn> IReducer<TIn, int[]> intArray()
	{
		return (en, props) -> {
			IKnownSize knownSize = props.asKnownSize();
			// A known size fixes the array length exactly, so no trimming is needed. Each element
			// is cast to Number and narrowed by intValue.
			if (knownSize != null)
			{
				int[] res = new int[knownSize.knownSize()];
				int i = 0;
				while (en.hasMoreElements())
				{
					Number n = (Number) en.nextElement();
					res[i++] = n.intValue();
				}
				return res;
			}

			// Use max size or default
			IMaxSize maxSize = props.asMaxSize();
			int[] arr = null;
			// Otherwise the buffer starts at the max size capped at 1 << 20, or at 64, doubles
			// when full and is trimmed at the end. E.g. 100 elements with no max grow the buffer
			// from 64 to 128, then trim it to 100.
			if (maxSize == null)
				arr = new int[64];
			else
				arr = new int[Math.toIntExact(Math.min(maxSize.maxSize(), 1 << 20))];

			int i = 0;
			while (en.hasMoreElements())
			{
				int v = ((Number) en.nextElement()).intValue();
				if (i >= arr.length)
					arr = Arrays.copyOf(arr, arr.length * 2);
				arr[i++] = v;
			}
			if (i < arr.length)
				arr = Arrays.copyOf(arr, i);
			return arr;
		};
	}
}
