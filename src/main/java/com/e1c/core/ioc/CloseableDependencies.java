/*
 * A dependency container that, on close(), passes the values of its public fields to
 * Close.closeAll and marks itself closed, after which checkClosed() throws. close() is
 * synchronized and does nothing on a second call, and the flag is volatile so other threads see it
 * without locking.
 */
package com.e1c.core.ioc;

import com.e1c.base.ICheckClosed;
import com.e1c.base.exception.ObjectClosedException;
import com.e1c.base.ioc.SimpleDependencies;
import com.e1c.core.Close;
import com.e1c.core.Obj;
import com.e1c.meta.Pojo;

/**
IoC. Зависимость компонентов с автоматическим освобождением зависимостей.
Доступ к публичным полям осуществляется непосредственно.
Внимание, публичные поля закрываются при закрытии контейнера, поэтому пользоваться ими нужно осторожно.
Например, могут закрыть сокет, а вы продолжите с ним работать.

@see	SimpleDependencies
*/
@Pojo
public class CloseableDependencies<TDerivedClass> extends SimpleDependencies<TDerivedClass> implements ICheckClosed {

	protected volatile boolean closed = false;
	
	protected RuntimeException newObjectClosedException()  {
		return new ObjectClosedException(this.getClass());
	}
	
	public final void checkClosed() {
		if (closed) {
			throw newObjectClosedException();
		}
	}
	
	public final boolean isClosed() {
		return closed;
	}
	
	public synchronized void close() {
		if (closed) {
			return;
		}
		// Set before the fields are closed, so a repeated or reentrant close() returns early and
		// checkClosed() already fails while the fields are still being closed.
		closed = true;
		
		Object[] fieldValues = Obj.getFieldValues(this, this.getClass().getFields());
		Close.closeAll(fieldValues);
	}
	
}
