/*
 * Closes objects that implement AutoCloseable and skips everything else, including null. The
 * closeOne variants handle a single object. closeAll closes a whole group and throws the collected
 * failures together only after every element was tried. closeOthers runs the same loop but hands
 * failures back to the caller, either into a list or as suppressed exceptions on an exception
 * already being thrown. Each loop counts only objects whose close returned normally.
 */
package com.e1c.core;

import com.e1c.base.collection.IReadList;
import com.e1c.base.exception.AggregateException;
import com.e1c.base.exception.UncheckedError;
import com.e1c.core.collection.En;
import com.e1c.core.collection.LineList;
import com.e1c.meta.Nullable;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

public class Close
{
	/**
	 * Закрыть одиночный объект.
	 * 
	 * @return true, если объект был закрыт.
	 */
	public static boolean closeOne(Object obj)
	{
		// Anything not AutoCloseable, null included, is reported as not closed rather than
		// rejected.
		if (!(obj instanceof AutoCloseable))
			return false;
		else
		{
			try
			{
				((AutoCloseable)obj).close();
				return true;
			}
			catch (Exception e)
			{
				// Checked exceptions from close are rethrown unchecked, so the method needs no
				// throws clause.
				throw UncheckedError.wrapError(e);
			}
		}
	}

	/**
	 * Закрыть одиночный объект. Если закрываемый объект вызывает исключение, оно добавляется к уже имеющемуся исключению.
	 */
	public static <T extends Throwable> T closeOne(T occurred, Object obj)
	{
		// Any Throwable raised by close, even an Error, becomes suppressed on occurred. Occurred
		// itself is returned so the call can sit directly in a throw statement.
		try
		{
			if (obj instanceof AutoCloseable)
				((AutoCloseable)obj).close();
			return occurred;
		}
		catch (Throwable e)
		{
			occurred.addSuppressed(e);
			return occurred;
		}
	}

	/**
	 * Закрыть одиночный объект. Если {@code obj} равен {@code null}, метод ничего не делает.
	 * Исключение при закрытии бросается обёрнутым в {@code UncheckedError}.
	 */
	public static void closeOne(@Nullable AutoCloseable obj)
	{
		try
		{
			if (obj != null)
				obj.close();
		}
		catch (Exception e)
		{
			throw UncheckedError.wrapError(e);
		}
	}

	/**
	 * Закрыть несколько объектов. Исключения всех объектов собираются вместе и бросаются как {@code AggregateException}.
	 * 
	 * @return количество закрытых объектов.
	 */
	public static int closeAll(Object... objs)
	{
		// The varargs array is viewed as a list, so closing order follows argument order.
		return closeAll(Arrays.asList(objs));
	}

	/**
	 * Закрыть объекты коллекции. Исключения всех объектов собираются вместе и бросаются как {@code AggregateException}.
	 * 
	 * @return количество закрытых объектов.
	 */
	public static int closeAll(List<?> objs)
	{
		// Example: for a stream, a string, null and a stream whose close fails, the loop returns 1
		// and leaves one exception here, which is thrown only after all four elements were
		// visited.
		List<Exception> errors = new LineList<Exception>();
		int nClosed = closeOthers(errors, En.fromList(objs));
		AggregateException.tryThrowGroup(errors);
		return nClosed;
	}

	/**
	 * Закрыть объекты коллекции. Исключения всех объектов собираются вместе и бросаются как {@code AggregateException}.
	 * 
	 * @return количество закрытых объектов.
	 */
	public static int closeAll(IReadList<?> objs)
	{
		List<Exception> errors = new LineList<Exception>();
		int nClosed = closeOthers(errors, objs.getEnumeration());
		AggregateException.tryThrowGroup(errors);
		return nClosed;
	}

	/**
	 * Закрыть объекты коллекции. Исключения всех объектов собираются вместе и бросаются как {@code AggregateException}.
	 * 
	 * @return количество закрытых объектов.
	 */
	public static int closeAll(Enumeration<?> objs)
	{
		List<Exception> errors = new LineList<Exception>();
		int nClosed = closeOthers(errors, objs);
		AggregateException.tryThrowGroup(errors);
		return nClosed;
	}

	/**
	 * Закрыть объекты коллекции. Исключения всех объектов собираются вместе и бросаются как {@code AggregateException}.
	 * 
	 * @return количество закрытых объектов.
	 */
	public static int closeAll(Iterator<?> objs)
	{
		// Adapts the iterator and reuses the Enumeration path, so failure handling is the same as
		// there.
		return closeAll(En.fromIter(objs));
	}

	/**
	 * Закрыть объекты коллекции. Если любой из закрываемых объектов вызывает исключение, исключение добавляется в список {@code errors}.
	 * 
	 * @return количество закрытых объектов.
	 */
	public static int closeOthers(List<Exception> errors, Enumeration<?> objs)
	{
		// Only Exception is caught; an Error from close escapes and stops the loop at that
		// element.
		int successCount = 0;
		while (objs.hasMoreElements())
		{
			Object o = objs.nextElement();
			try
			{
				if (o instanceof AutoCloseable)
				{
					((AutoCloseable)o).close();
					// Counted only after close returns, so failing objects add to errors but not
					// to the count.
					successCount++;
				}
			}
			catch (Exception e)
			{
				errors.add(e);
			}
		}
		return successCount;
	}

	/**
	 * Закрыть несколько объектов. Если любой из закрываемых объектов вызывает исключение, исключение добавляется в список {@code errors}.
	 * 
	 * @return количество закрытых объектов.
	 */
	public static int closeOthers(List<Exception> errors, Object... objs)
	{
		int successCount = 0;
		for (Object o : objs)
		{
			try
			{
				if (o instanceof AutoCloseable)
				{
					((AutoCloseable)o).close();
					successCount++;
				}
			}
			catch (Exception e)
			{
				errors.add(e);
			}
		}
		return successCount;
	}

	/**
	 * Закрыть несколько объектов. Если любой из закрываемых объектов вызывает исключение, исключение добавляется в коллекцию исключений {@code occurred}
	 * (см. {@link Throwable#addSuppressed(Throwable)}).
	 * 
	 * @return количество закрытых объектов.
	 */
	public static int closeOthers(Throwable occurred, Enumeration<?> objs)
	{
		// Unlike the list variants, this catches every Throwable and attaches it to occurred, so
		// even an Error from one element does not stop the loop.
		int successCount = 0;
		while (objs.hasMoreElements())
		{
			Object o = objs.nextElement();
			try
			{
				if (o instanceof AutoCloseable)
				{
					((AutoCloseable)o).close();
					successCount++;
				}
			}
			catch (Throwable e)
			{
				occurred.addSuppressed(e);
			}
		}
		return successCount;
	}

	/**
	 * Закрыть несколько объектов. Если любой из закрываемых объектов вызывает исключение, исключение добавляется в коллекцию исключений {@code occurred}
	 * (см. {@link Throwable#addSuppressed(Throwable)}).
	 * 
	 * @return количество закрытых объектов.
	 */
	public static int closeOthers(Throwable occurred, Object... objs)
	{
		// Array counterpart of the Enumeration version above, with the same Throwable handling.
		int successCount = 0;
		for (Object o : objs)
		{
			try
			{
				if (o instanceof AutoCloseable)
				{
					((AutoCloseable)o).close();
					successCount++;
				}
			}
			catch (Throwable e)
			{
				occurred.addSuppressed(e);
			}
		}
		return successCount;
	}

	/**
	 * Закрыть несколько объектов. Если любой из закрываемых объектов вызывает исключение, исключение добавляется в коллекцию исключений {@code occurred}
	 * (см. {@link Throwable#addSuppressed(Throwable)}).
	 * 
	 * @return количество закрытых объектов.
	 */
	public static <T> int closeOthers(Throwable occurred, Iterable<T> objs)
	{
		// The iterator is obtained before the try so that, once the objects are processed or the
		// loop fails, the finally step can close the iterator too if it is itself AutoCloseable,
		// adding any failure to occurred.
		Iterator<T> iter = objs.iterator();
		try
		{
			return closeOthers(occurred, iter);
		}
		finally
		{
			closeOne(occurred, iter);
		}
	}

	/**
	 * Закрыть несколько объектов. Если любой из закрываемых объектов вызывает исключение, исключение добавляется в коллекцию исключений {@code occurred}
	 * (см. {@link Throwable#addSuppressed(Throwable)}).
	 * 
	 * @return количество закрытых объектов.
	 */
	public static <T> int closeOthers(Throwable occurred, Iterator<T> objs)
	{
		int successCount = 0;
		while (objs.hasNext())
		{
			Object o = objs.next();
			try
			{
				if (o instanceof AutoCloseable)
				{
					((AutoCloseable)o).close();
					successCount++;
				}
			}
			catch (Throwable e)
			{
				occurred.addSuppressed(e);
			}
		}
		return successCount;
	}
}
