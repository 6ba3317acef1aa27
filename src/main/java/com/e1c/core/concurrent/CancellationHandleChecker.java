/*
 * Implements a cancellation check that throws CancellationException when the current thread is
 * interrupted or the given handle reports a cancel request. Interruption is tested first.
 */
package com.e1c.core.concurrent;

import com.e1c.base.concurrent.ICancellationChecker;
import com.e1c.base.concurrent.ICancellationHandle;

import java.util.Objects;
import java.util.concurrent.CancellationException;

public final class CancellationHandleChecker implements ICancellationChecker
{
//region Fields
   private final ICancellationHandle handle;
//endregion


//region Initialization
   public CancellationHandleChecker(ICancellationHandle handle)
   {
      this.handle = Objects.requireNonNull(handle);
   }
//endregion


//region Methods
   @Override public void check()
      throws CancellationException
   {
      // Thread.interrupted() clears the flag; the attached InterruptedException cause keeps that
      // reason visible.
      if(Thread.interrupted())
      {
         String name = ThreadTools.getTaskName(Thread.currentThread());
         CancellationException ex = new CancellationException("Thread '" + name + "' was cancelled.");
         ex.initCause(new InterruptedException());
         throw ex;
      }
   
      // A handle-requested cancel is thrown without a cause, and the name lookup is also given the
      // handle.
      if(handle.isCancelRequested())
      {
         String name = ThreadTools.getTaskName(Thread.currentThread(), handle);
         throw new CancellationException("Thread '" + name + "' was cancelled.");
      }
   }
//endregion
}
