/*
 * Guards an IReadList so that each read runs while one ILock is held. Every method locks,
 * delegates to the wrapped list and unlocks in finally. Sublists and enumerations reuse the same
 * lock rather than taking their own. Iteration through _En takes the lock once per element, not
 * for the whole pass, so other holders of the lock can act between elements.
 */
package com.e1c.core.collection;

import com.e1c.base.collection.IKnownSize;
import com.e1c.base.collection.IReadList;
import com.e1c.base.concurrent.ILock;
import com.e1c.base.exception.UncheckedError;
import com.e1c.base.funcs.Act1;
import com.e1c.base.funcs.Supplier;

import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Objects;

public class SyncReadList<T> implements IReadList<T>
{
	protected final IReadList<T> list;
	protected final ILock lock;

	public SyncReadList(IReadList<T> list, ILock lock)
	{
		this.lock = Objects.requireNonNull(lock);
		this.list = Objects.requireNonNull(list);
	}

	//region IReadList
	@Override
	public boolean isEmpty()
	{
		this.lock.lock();
		try
		{
			return list.isEmpty();
		}
		finally
		{
			this.lock.unlock();
		}
	}

	@Override
	public T get(long i) throws IndexOutOfBoundsException
	{
		this.lock.lock();
		try
		{
			return list.get(i);
		}
		finally
		{
			this.lock.unlock();
		}
	}

	@Override
	public T get(int i)
	{
		this.lock.lock();
		try
		{
			return list.get(i);
		}
		finally
		{
			this.lock.unlock();
		}
	}

	@Override
	public IReadList<T> subList(long index, long count)
	{
		IReadList<T> subList;
		this.lock.lock();
		try
		{
			subList = list.subList(index, count);
		}
		finally
		{
			this.lock.unlock();
		}
		// The sublist is wrapped with this same lock, so its reads stay serialized with the parent
		// and with every other view.
		return new SyncReadList<T>(subList, this.lock);
	}

	@Override
	public void forAll(Act1<T> next)
	{
		// The callback runs outside the lock, and only each element fetch inside _En is locked.
		// Exceptions from next are passed to wrapError.
		final Enumeration<T> en = getEnumeration();
		while (en.hasMoreElements())
		{
			try
			{
				next.accept(en.nextElement());
			}
			catch (Exception e)
			{
				throw UncheckedError.wrapError(e);
			}
		}
	}

	@Override
	public int knownSize()
	{
		this.lock.lock();
		try
		{
			return list.knownSize();
		}
		finally
		{
			this.lock.unlock();
		}
	}

	@Override
	public long knownSizeLong()
	{
		this.lock.lock();
		try
		{
			return list.knownSizeLong();
		}
		finally
		{
			this.lock.unlock();
		}
	}
	//endregion

	//region IEnumerable
	@Override
	public T firstOrDefault(T defaultValue)
	{
		this.lock.lock();
		try
		{
			return this.list.firstOrDefault(defaultValue);
		}
		finally
		{
			this.lock.unlock();
		}
	}

	@Override
	public T firstOrCompute(Supplier<T> defaultValue)
	{
		this.lock.lock();
		try
		{
			return this.list.firstOrCompute(defaultValue);
		}
		finally
		{
			this.lock.unlock();
		}
	}

	@Override
	public T lastOrDefault(T defaultValue)
	{
		this.lock.lock();
		try
		{
			return this.list.lastOrDefault(defaultValue);
		}
		finally
		{
			this.lock.unlock();
		}
	}

	@Override
	public T lastOrCompute(Supplier<T> defaultValue)
	{
		this.lock.lock();
		try
		{
			return this.list.lastOrCompute(defaultValue);
		}
		finally
		{
			this.lock.unlock();
		}
	}

	@Override
	public T first() throws IndexOutOfBoundsException
	{
		this.lock.lock();
		try
		{
			return this.list.first();
		}
		finally
		{
			this.lock.unlock();
		}
	}

	@Override
	public T last() throws IndexOutOfBoundsException
	{
		this.lock.lock();
		try
		{
			return this.list.last();
		}
		finally
		{
			this.lock.unlock();
		}
	}

	@Override
	public T single() throws IndexOutOfBoundsException
	{
		this.lock.lock();
		try
		{
			return this.list.single();
		}
		finally
		{
			this.lock.unlock();
		}
	}
	//endregion

	//region Standard
	@Override
	public boolean equals(Object o)
	{
		if (this == o)
			return true;

		if (o == null)
			return false;

		lock.lock();
		try
		{
			// Another SyncReadList is unwrapped so that the two inner lists are compared. Only
			// this instance's lock is held during the comparison.
			if (o instanceof SyncReadList)
				return this.list.equals (((SyncReadList<?>) o).list);
			else
				return this.list.equals(o);
		}
		finally
		{
			lock.unlock();
		}
	}

	@Override
	public int hashCode()
	{
		lock.lock();
		try
		{
			return this.list.hashCode();
		}
		finally
		{
			lock.unlock();
		}
	}

	@Override
	public Enumeration<T> getEnumeration()
	{
		return new _En();
	}
	//endregion

	class _En implements Enumeration<T>, IKnownSize
	{
		/**
		 * index is the next position to fetch. curValue holds the element that hasMoreElements
		 * fetched ahead, until nextElement hands it out.
		 */
		long index = 0;
		T curValue;
		boolean hasMoreElementsCalled = false;
		boolean hasMoreElementsResult = false;

		@Override
		public boolean hasMoreElements()
		{
			// Repeated calls without nextElement return the cached answer, so each step fetches
			// its element and advances index only once.
			if (hasMoreElementsCalled)
				return hasMoreElementsResult;

			hasMoreElementsCalled = true;
			try
			{
				lock.lock();
				// The bound is the list's current size, read under the lock at each step, so the
				// enumeration follows the list's length as it is at that moment.
				if (index < list.knownSizeLong())
				{
					hasMoreElementsResult = true;
					curValue = list.get(index++);
				}
				else
				{
					hasMoreElementsResult = false;
				}
			}
			finally
			{
				lock.unlock();
			}
			return hasMoreElementsResult;
		}

		@Override
		public T nextElement()
		{
			if (!hasMoreElements())
				throw new NoSuchElementException();

			// Clearing the flag makes the next hasMoreElements fetch the following element. E.g.
			// for a two-element list, hasMoreElements fetches index 0 and nextElement returns it.
			// The third hasMoreElements finds index at 2 and ends.
			hasMoreElementsCalled = false;
			return curValue;
		}

		@Override
		public int knownSize()
		{
			// Reports the list's whole current size, not the number of elements left in this
			// enumeration.
			lock.lock();
			try
			{
				return list.knownSize();
			}
			finally
			{
				lock.unlock();
			}
		}

		@Override
		public long knownSizeLong()
		{
			lock.lock();
			try
			{
				return list.knownSizeLong();
			}
			finally
			{
				lock.unlock();
			}
		}
	}
}
