/*
 * Provides one shared checker that turns an interruption of the current thread into a
 * CancellationException, matching the first branch of CancellationHandleChecker.
 */
package com.e1c.core.concurrent;

import com.e1c.base.concurrent.ICancellationChecker;

import java.util.concurrent.CancellationException;

/**
 * Сравнивает проверку флаг {@link Thread#isInterrupted() Thread.isInterrupted()} текущего потока выполнения.
 * Синглтон.
 */
public final class CurrentThreadInterruptionChecker implements ICancellationChecker
{
//region Properties
   public static final CurrentThreadInterruptionChecker Instance = new CurrentThreadInterruptionChecker();
//endregion


//region Init/Finit
   private CurrentThreadInterruptionChecker() {}
//endregion


//region Methods
   @Override public void check()
      throws CancellationException
   {
      // Reading the flag clears it, so an immediate second check passes unless the thread is
      // interrupted again. The thrown exception carries an InterruptedException as its cause
      // instead.
      if(Thread.interrupted())
      {
         String name = ThreadTools.getTaskName(Thread.currentThread());
         CancellationException ex = new CancellationException("Thread '" + name + "' was cancelled.");
         ex.initCause(new InterruptedException());
         throw ex;
      }
   }
//endregion
}
