/*
 * Wraps one object so that a try-with-resources block closes it at most once. The volatile flag
 * serves the unlocked fast path and is set under the lock before the object is closed.
 */
package com.e1c.core;

import com.e1c.base.ICloseableObj;
import com.e1c.base.exception.ObjectClosedException;
import com.e1c.meta.IsFactory;
import com.e1c.meta.Threadsafe;

import java.util.function.Supplier;

/**
 * Позволяет использовать закрываемый объект с конструкцией {@code try( )}.
 * 
 */
@Threadsafe
public final class CloseableObj<TObj>
	implements ICloseableObj, Supplier<TObj>
{
	private final TObj obj;
	private volatile boolean closed = false;
	
	public CloseableObj(TObj obj)
	{
		this.obj = obj;
	}
	
	@IsFactory
	public static <T> CloseableObj<T> of(T obj)
	{
		return new CloseableObj<>(obj);
	}
	
	public void checkClosed()
	{
		if (closed)
			throw new ObjectClosedException();
	}
	
	@Override
	public TObj get()
	{
		return obj;
	}
	
	/**
	 * Unlike get, this refuses after close by throwing ObjectClosedException.
	 */
	public TObj tryGet()
	{
		checkClosed();
		return obj;
	}
	
	public boolean isClosed()
	{
		return closed;
	}
	
	/**
	 * Marks closed without closing the object, so a later close does nothing.
	 */
	public void setClosed()
	{
		this.closed = true;
	}

	@Override
	public void close()
	{
		if (closed)
			return;
		synchronized (this)
		{
			if (closed)
				return;
			closed = true;
			Close.closeOne(this.obj);
		}
	}
}
