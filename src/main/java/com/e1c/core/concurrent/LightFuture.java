/*
 * Adapts a JDK Future to IFuture. Waits go through FutureTools.getValue, so timeouts and failures
 * are reported as they are elsewhere, and cancel never interrupts a running task.
 */
package com.e1c.core.concurrent;

import com.e1c.base.concurrent.IFuture;

import java.util.Objects;
import java.util.concurrent.Future;

final class LightFuture<TResult> implements IFuture<TResult>
{
//region Fields
   protected final Future<TResult> future;
//endregion


//region Init/Finit
   public LightFuture(Future<TResult> future) {
      this.future = Objects.requireNonNull(future);
   }
//endregion


//region Methods
   public boolean isDone() {
      return future.isDone();
   }
   public TResult getValue() throws Exception {
      // With no task information there is no task time limit, so this waits without bound.
      return FutureTools.getValue(future, null);
   }
   public TResult getValue(long timeoutMillis) throws Exception {
      // A timeout of zero or below, or Long.MAX_VALUE, waits without a limit. A timeout message
      // shows an empty task name.
      return FutureTools.getValue(future, timeoutMillis, null);
   }
   public void cancel() {
      future.cancel(false);
   }
   public boolean isCancelRequested() {
      return future.isCancelled();
   }
//endregion
}
