/*
 * Caches one object created by whichever supplier the first successful get or getOrCreate call
 * passes, using double-checked locking on this. close closes and clears the object, so the next
 * call creates a new one.
 */
package com.e1c.core;

import com.e1c.base.MaybeNew;
import com.e1c.base.exception.UncheckedError;
import com.e1c.base.funcs.Supplier;
import com.e1c.meta.Threadsafe;

import java.io.Closeable;

@Threadsafe
public final class Singleton<T>
	implements Closeable
{
	private volatile T obj = null;

	public boolean isCreated()
	{
		return this.obj != null;
	}

	public Object sync()
	{
		return this;
	}

	public T get(Supplier<T> create)
	{
		if (this.obj != null)
			return this.obj;
		else
			synchronized (this)
			{
				if (this.obj != null)
					return this.obj;
				try
				{
					this.obj = create.get();
				}
				catch (Exception e)
				{
					throw UncheckedError.wrapError(e);
				}
				return this.obj;
			}
	}
	
	public MaybeNew<T> getOrCreate(Supplier<T> create)
	{
		if (this.obj != null)
			return MaybeNew.asOld(this.obj);
		else
			synchronized (this)
			{
				if (this.obj != null)
					return MaybeNew.asOld(this.obj);
				try
				{
					this.obj = create.get();
				}
				catch (Exception e)
				{
					throw UncheckedError.wrapError(e);
				}
				// Reports the value as new only to the call that ran the supplier; callers that
				// found it already set get it marked old.
				return MaybeNew.asNew(this.obj);
			}
	}

	@Override
	public void close()
	{
		if (this.obj != null)
			synchronized (this)
			{
				if (this.obj != null)
				{
					T oldObj = this.obj;
					this.obj = null;
					Close.closeOne(oldObj);
				}
			}
	}
}
