/*
 * Creates its object on first get and allows one close. A null supplier field marks the closed
 * state, so after close get throws the exception from newObjectClosedException instead of creating
 * again. Creation and close both lock on this, with volatile fields for the unlocked fast paths.
 */
package com.e1c.core;

import com.e1c.base.ICloseableObj;
import com.e1c.base.exception.ObjectClosedException;
import com.e1c.base.exception.UncheckedError;
import com.e1c.meta.Threadsafe;

import java.util.Objects;
import java.util.function.Supplier;

/**
 * Хранит единственный закрываемый объект, который создаётся при первом запросе и для которого можно вызвать {@link SingleLazy#close()}.
 * После закрытия созданного объекта методом {@link SingleLazy#close()} новый вызов метода {@link SingleLazy#get()} будет приводить
 * к исключению {@link ObjectClosedException}.
 * 
 * @param <T> класс ленивого объекта.
 */
@Threadsafe
public class SingleLazy<T>
	implements Supplier<T>, ICloseableObj
{
	protected volatile T obj;
	protected volatile com.e1c.base.funcs.Supplier<T> create;

	/**
	 * Создать отложенную ссылку на объект.
	 * 
	 * @param obj объект на который ссылается отложенная ссылка.
	 */
	public SingleLazy(T obj)
	{
		this.obj = Objects.requireNonNull(obj);
		// A ready object still gets a supplier, since a null supplier marks the closed state.
		this.create = () -> obj;
	}

	/**
	 * Создать отложенную ссылку. Объект создаётся при первом запросе.
	 * 
	 * @param create функция, которая создаёт лениво создаваемый объект.
	 */
	public SingleLazy(com.e1c.base.funcs.Supplier<T> create)
	{
		this.obj = null;
		this.create = Objects.requireNonNull(create);
	}

	public static <T> SingleLazy<T> of(T obj)
	{
		return new SingleLazy<>(obj);
	}

	public static <T> SingleLazy<T> of(com.e1c.base.funcs.Supplier<T> create)
	{
		return new SingleLazy<>(create);
	}

	/**
	 * Lets the caller choose the exception that get throws after close.
	 */
	public static <T> SingleLazy<T> of(com.e1c.base.funcs.Supplier<T> create, Supplier<RuntimeException> ex)
	{
		return new SingleLazy<T>(create)
		{
			@Override
			protected RuntimeException newObjectClosedException()
			{
				return ex.get();
			}
		};
	}

	public final boolean isCreated()
	{
		return this.obj != null;
	}

	public final void checkClosed()
	{
		if (this.create == null)
			throw newObjectClosedException();
	}

	public final boolean isClosed()
	{
		return this.create == null;
	}

	public final Object sync()
	{
		return this;
	}

	@Override
	public final T get()
		throws ObjectClosedException
	{
		T value = this.obj;
		if (value != null)
			return value;
		synchronized (this)
		{
			if (this.obj != null)
				return this.obj;
			try
			{
				// The closed-state exception is raised inside the try, so it also passes through
				// UncheckedError.wrapError like a supplier failure.
				if (this.create == null)
					throw newObjectClosedException();
				else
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
	public final void close()
	{
		// Close acts only on a created object: closing before the first get changes nothing, and a
		// later get still creates the object.
		if (this.obj != null)
		{
			synchronized (this)
			{
				if (this.obj != null)
				{
					T oldObj = this.obj;
					// Both fields are cleared before closeObject runs, so the instance counts as
					// closed even when closing the object throws.
					this.obj = null;
					this.create = null;
					try
					{
						closeObject(oldObj);
					}
					catch (Exception e)
					{
						throw UncheckedError.wrapError(e);
					}
				}
			}
		}
	}
	
	/**
	 * Создать исключение, сигнализирующее о том, что объект закрыт.
	 */
	protected RuntimeException newObjectClosedException()
	{
		return new ObjectClosedException();
	}
	
	/**
	 * Закрыть объект, вызываемый при закрытии ссылки. По умолчанию проверяет, является ли {@code obj} объектом
	 * {@link AutoCloseable} и в этом случае закрывает его.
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
}
