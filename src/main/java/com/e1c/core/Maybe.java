/*
 * Applies a chain of one or two getters and stops with null as soon as the input or an
 * intermediate result is null. Exceptions from the getters are rethrown unchecked through
 * UncheckedError.wrapError.
 */
package com.e1c.core;

import com.e1c.base.exception.UncheckedError;
import com.e1c.base.funcs.Function;
import com.e1c.base.funcs.Supplier;

public class Maybe
{
	public static <T1, T2> T2 of(
		Supplier<T1> get1,
		Function<T1, T2> get2)
	{
		try
		{
			T1 v1 = get1.get();
			if (v1 == null)
				return null;
			else
				return get2.apply(v1);
		}
		catch (Exception e)
		{
			throw UncheckedError.wrapError(e);
		}
	}

	public static <T1, T2> T2 of(
		T1 v,
		Function<T1, T2> get)
	{
		if (v == null)
			return null;
		else
			try
			{
				return get.apply(v);
			}
			catch (Exception e)
			{
				throw UncheckedError.wrapError(e);
			}
	}

	public static <T1, T2, T3> T3 of(
		T1 v,
		Function<T1, T2> get1,
		Function<T2, T3> get2)
	{
		if (v == null)
			return null;
		else
			try
			{
				T2 v2 = get1.apply(v);
				// Example: if get1 maps a value to null, get2 is never called and null is
				// returned.
				if (v2 == null)
					return null;
				else
					return get2.apply(v2);
			}
			catch (Exception e)
			{
				throw UncheckedError.wrapError(e);
			}
	}
}
