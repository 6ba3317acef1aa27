/*
 * Provides a lock that does nothing: every acquire succeeds at once without blocking or throwing,
 * and unlock has no effect. Code written against ILock or ITryLock therefore runs with no mutual
 * exclusion.
 */
package com.e1c.core.concurrent;

import com.e1c.base.concurrent.ILock;
import com.e1c.base.concurrent.ITryLock;

import java.util.concurrent.CancellationException;

public final class FakeLock implements ILock, ITryLock
{
//region Fields
   public static FakeLock Instance = new FakeLock();
//endregion


//region Methods
   protected FakeLock() {}

   @Override public void uninterruptibleLock() { }
   @Override public void lock() throws CancellationException { }
   /**
    * Always true, so a caller's failure branch is never taken.
    */
   public boolean tryLock() { return true; }
   public boolean tryLock(int timeoutMillis)
      throws CancellationException { return true; }

   @Override
   public void unlock() { }
//endregion
}
