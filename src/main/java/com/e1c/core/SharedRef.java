/*
 * Counts references to one object. share increments a counter and returns a shallow clone, so
 * every copy holds the same object and the same AtomicInteger while keeping its own closed flag.
 * Each copy is closed once, decrementing the counter once, and the copy whose close brings it to
 * zero calls closeObject, which subclasses or of can replace. Example: a fresh ref has count 1,
 * share makes it 2, closing the original gives 1 and closes nothing, and closing the share gives 0
 * and closes the object.
 */
package com.e1c.core;

import com.e1c.base.ISharedRef;
import com.e1c.base.exception.ObjectClosedException;
import com.e1c.base.exception.UncheckedError;
import com.e1c.base.funcs.Act1;
import com.e1c.meta.Threadsafe;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Обёртка для разделяемых ссылок.
 * 
 * @param <T> класс ссылки.
 */
@Threadsafe
public class SharedRef<T>
	implements ISharedRef<T>, Cloneable
{
	/**
	 * Not final because the last closer clears it; other copies keep their own field value.
	 */
	private T obj;
	private final AtomicInteger refsCount;
	private volatile boolean closed = false;

	/**
	 * Создать общую ссылку.
	 * 
	 * @param obj объект, на который идёт общая ссылка.
	 */
	public SharedRef(T obj)
	{
		this.obj = Objects.requireNonNull(obj);
		this.refsCount = new AtomicInteger(1);
	}

	public static <T> SharedRef<T> of(T obj, SharedRef.Close<T> close)
	{
		if (close == null)
			throw new NullPointerException();
		return new SharedRef<T>(obj)
		{
			@Override
			protected void closeObject(T obj) throws Exception
			{
				close.accept(obj);
			}
		};
	}

	/**
	 * Получить объект, на который указывает общая ссылка.
	 * 
	 * @return объект, на который указывает общая ссылка.
	 */
	public final T get()
	{
		return this.obj;
	}

	/**
	 * Создать ещё одну ссылку на тот же объект. Требует последующего закрытия.
	 * 
	 * @return новая ссылка на тот же объект.
	 * @throws ObjectClosedException если объект закрыт.
	 */
	public final SharedRef<T> share() throws ObjectClosedException
	{
		int before = this.refsCount.get();
		if (before == 0)
			throw newObjectClosedException();
		else
		{
			// Compare-and-set loop that never raises a count from 0, so an object already passed
			// to closeObject cannot gain a new reference. It checks only the shared count, not
			// this copy's closed flag.
			while (!this.refsCount.compareAndSet(before, before + 1))
			{
				before = this.refsCount.get();
				if (before == 0)
					throw newObjectClosedException();
			}
			return clone();
		}
	}
	
	/**
	 * Если разделяемая ссылка ещё не закрыта, создать ещё одну ссылку на тот же объект. Если разделяемая ссылка уже закрыта,
	 * возвращает null.
	 * 
	 * @return новая ссылка на тот же объект. Ссылка требует последующего закрытия. Если разделяемая ссылка уже закрыта, возвращает
	 *         <b>null</b>.
	 */
	public final SharedRef<T> tryShare()
	{
		int before = this.refsCount.get();
		if (before == 0)
			return null;
		else
		{
			while (!this.refsCount.compareAndSet(before, before + 1))
			{
				before = this.refsCount.get();
				if (before == 0)
					return null;
			}
			return clone();
		}
	}

	/**
	 * Проверить, не закрыта ли данная ссылка. Если ссылка закрыта, бросает исключение, созданное
	 * {@link #newObjectClosedException()}.
	 */
	public final void checkClosed()
	{
		if (this.closed)
			throw newObjectClosedException();
	}

	/**
	 * Закрыта ли данная ссылка. Если ссылка закрыта, попытки продолжить её использование должны бросать исключение
	 * {@link ObjectClosedException} или аналогичное.
	 * 
	 * @return true, если эта ссылка закрыта.
	 */
	public final boolean isClosed()
	{
		return this.closed;
	}

	/**
	 * Получить текущее количество ссылок на указанный объект (снимок).
	 * 
	 * @return количество ссылок на указанный объект (снимок).
	 */
	public final int refsCount()
	{
		return this.refsCount.get();
	}

	/**
	 * Объект для синхронизации в кастомных блоках.
	 * 
	 * @return объект для синхронизации.
	 */
	public final Object sync()
	{
		// Returns the counter shared by all copies, so locking on it coordinates every copy,
		// unlike locking on this.
		return this.refsCount;
	}

	/**
	 * Закрыть ссылку.
	 */
	public final void close()
	{
		if (this.closed)
			return;
		// Locking on this only stops one copy from being decremented twice; different copies
		// decrement the shared counter concurrently through the atomic operation.
		synchronized (this)
		{
			if (this.closed)
				return;
			else
				this.closed = true;
			int after = this.refsCount.decrementAndGet();
			if (after > 0)
				return;
			else if (after < 0)
				throw new IllegalStateException("Reference count can not be less than zero.");
			else
			{
				try
				{
					closeObject(this.obj);
					this.obj = null;
				}
				catch (Exception e)
				{
					throw UncheckedError.wrapError(e);
				}
			}
		}
	}

	@Override
	protected final SharedRef<T> clone()
	{
		try
		{
			@SuppressWarnings("unchecked")
			SharedRef<T> copy = (SharedRef<T>)super.clone();
			// The copy starts open even when this copy is already closed.
			copy.closed = false;
			return copy;
		}
		catch (CloneNotSupportedException e)
		{
			throw UncheckedError.wrapError(e);
		}
	}

	/**
	 * Закрыть объект, вызываемый при закрытии ссылки. По умолчанию проверяет, является ли {@code obj}
	 * объектом {@link AutoCloseable} и в этом случае закрывает его.
	 * 
	 * @param obj объект, на который ссылается ссылка.
	 * @throws Exception любые исключения при закрытии объекта.
	 */
	protected void closeObject(T obj)
		throws Exception
	{
		if (obj instanceof AutoCloseable)
			((AutoCloseable)obj).close();
	}
	
	@Override
	public boolean equals(Object that)
	{
		// Identity equality, since copies of the same object are separate references, each to be
		// closed.
		return this == that;
	}
	
	@Override
	public int hashCode()
	{
		return super.hashCode();
	}
	
	/**
	 * Создать исключение, сигнализирующее о том, что объект закрыт.
	 */
	protected RuntimeException newObjectClosedException()
	{
		return new ObjectClosedException();
	}

	public static interface Close<T>
		extends Act1<T>
	{
	}
}
