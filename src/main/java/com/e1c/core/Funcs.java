/*
 * Adapts the library's throwing functional types to java.util.function types and runs groups of
 * actions. Each wrapErrors variant returns null for a null argument, and the returned lambda
 * rethrows any Exception through UncheckedError.wrapError. callAll runs every action before
 * reporting the failures together.
 */
package com.e1c.core;

import com.e1c.base.exception.AggregateException;
import com.e1c.base.exception.UncheckedError;
import com.e1c.base.funcs.Act;
import com.e1c.base.funcs.Act2;
import com.e1c.base.funcs.Func1;
import com.e1c.base.funcs.Func2;
import com.e1c.core.collection.En;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Supplier;

public final class Funcs
{
	public static <I1, I2> BiConsumer<I1, I2> wrapErrors(Act2<I1, I2> action)
	{
		if (action == null)
			return null;
		else
			return (arg1, arg2) -> {
				try
				{
					action.accept(arg1, arg2);
				}
				catch (Exception e)
				{
					throw UncheckedError.wrapError(e);
				}
			};
	}

	public static <T> Supplier<T> wrapErrors(com.e1c.base.funcs.Supplier<T> f)
	{
		if (f == null)
			return null;
		else
			return () -> {
				try
				{
					return f.get();
				}
				catch (Exception e)
				{
					throw UncheckedError.wrapError(e);
				}
			};
	}

	public static <T, R> Function<T, R> wrapErrors(final Func1<T, R> f)
	{
		if (f == null)
			return null;
		else
			return (v) -> {
				try
				{
					return f.apply(v);
				}
				catch (Exception e)
				{
					throw UncheckedError.wrapError(e);
				}
			};
	}

	public static <I1, I2, O> BiFunction<I1, I2, O> wrapErrors(Func2<I1, I2, O> f)
	{
		if (f == null)
			return null;
		else
			return (arg1, arg2) -> {
				try
				{
					return f.apply(arg1, arg2);
				}
				catch (Exception e)
				{
					throw UncheckedError.wrapError(e);
				}
			};
	}

	public static void callAll(Act... actions)
	{
		// The array, list and Iterable forms only adapt their argument to an Enumeration and share
		// the loop below.
		callAll(En.fromArray(actions));
	}

	public static void callAll(List<Act> actions)
	{
		callAll(En.fromList(actions));
	}

	public static void callAll(Iterable<Act> actions)
	{
		callAll(En.fromIter(actions));
	}

	public static void callAll(Enumeration<Act> actions)
			throws AggregateException
	{
		// The error list is allocated only on the first failure, so a fully successful run creates
		// no list and passes null on.
		List<Exception> errors = null;
		while (actions.hasMoreElements())
		{
			Act act = actions.nextElement();
			// A failing action does not stop the loop: with three actions where the second throws,
			// the third still runs and one error is reported at the end.
			try
			{
				act.apply();
			}
			catch (Exception e)
			{
				if (errors == null)
					errors = new ArrayList<Exception>();
				errors.add(e);
			}
		}
		AggregateException.tryThrowGroup(errors);
	}

	/**
	 * Calls the supplier once, immediately, rethrowing any failure unchecked.
	 */
	public static <T> T create(com.e1c.base.funcs.Supplier<T> create)
	{
		try
		{
			return create.get();
		}
		catch (Exception e)
		{
			throw UncheckedError.wrapError(e);
		}
	}
}
