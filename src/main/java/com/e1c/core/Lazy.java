/*
 * Creates a value on first get and caches it, using double-checked locking on the supplier object.
 * close closes the cached value and clears it, so the next get runs the supplier again.
 */
package com.e1c.core;

import com.e1c.base.exception.UncheckedError;
import com.e1c.meta.AutoReopen;
import com.e1c.meta.Threadsafe;

import java.io.Closeable;
import java.util.Objects;
import java.util.function.Supplier;

/**
 * Отложенное создание объекта.
 * 
 * @param <T> класс ленивого объекта.
 */
@Threadsafe
@AutoReopen
public final class Lazy<T>
	implements Supplier<T>, Closeable
{
	private volatile T obj = null;
	private final com.e1c.base.funcs.Supplier<T> create;

	/**
	 * Создать отложенную ссылку на объект.
	 * 
	 * @param obj объект на который ссылается отложенная ссылка.
	 */
	public Lazy(T obj)
	{
		this.obj = Objects.requireNonNull(obj);
		// The supplier returns the same instance, so after close a later get yields that already
		// closed object again.
		this.create = () -> obj;
	}

	/**
	 * Создать отложенную ссылку. Объект создаётся при первом запросе.
	 * 
	 * @param create функция, которая создаёт лениво создаваемый объект.
	 */
	public Lazy(com.e1c.base.funcs.Supplier<T> create)
	{
		this.create = Objects.requireNonNull(create);
	}
	
	public static <T> Lazy<T> of(T obj)
	{
		return new Lazy<>(obj);
	}
	
	public static <T> Lazy<T> of(com.e1c.base.funcs.Supplier<T> create)
	{
		return new Lazy<>(create);
	}
	
	public boolean isCreated()
	{
		return this.obj != null;
	}

	public Object sync()
	{
		return create;
	}

	public T obj()
	{
		return obj;
	}

	@Override
	public T get()
	{
		T value = this.obj;
		if (value != null)
			return value;
		// Second check under the lock: a thread that waited here sees a value another thread just
		// stored and skips the supplier.
		synchronized (create)
		{
			if (this.obj != null)
				return this.obj;
			try
			{
				// A null result leaves the object uncreated, so the supplier runs again next time.
				this.obj = create.get();
			}
			catch (Exception e)
			{
				throw UncheckedError.wrapError(e);
			}
			return this.obj;
		}
	}

	@Override
	public void close()
	{
		if (this.obj != null)
		{
			synchronized (create)
			{
				if (this.obj != null)
				{
					Close.closeOne(this.obj);
					this.obj = null;
				}
			}
		}
	}
}
