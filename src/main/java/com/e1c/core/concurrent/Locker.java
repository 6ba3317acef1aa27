/*
 * Adapts a java.util.concurrent Lock to the ILock and ITryLock interfaces, turning
 * InterruptedException from the interruptible calls into an unchecked error through
 * UncheckedError.wrapError.
 */
package com.e1c.core.concurrent;

import com.e1c.base.concurrent.ILock;
import com.e1c.base.concurrent.ITryLock;
import com.e1c.base.exception.UncheckedError;

import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;

public class Locker implements ILock, ITryLock {
    protected final Lock locker;

    public Locker(Lock lock) {
        this.locker = lock;
    }

    @Override
    public void uninterruptibleLock() {
        // Ignores interrupts and blocks until the lock is acquired.
        this.locker.lock();
    }

    @Override
    public void lock() throws CancellationException {
        try {
            this.locker.lockInterruptibly();
        } catch (InterruptedException e) {
            // Interruption surfaces as an unchecked error instead of a checked exception.
            throw UncheckedError.wrapError(e);
        }
    }

    public boolean tryLock() {
        return this.locker.tryLock();
    }

    public boolean tryLock(int timeoutMillis) throws CancellationException {
        try {
            // Waits at most timeoutMillis; false means the lock was not acquired in that time.
            return this.locker.tryLock(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            throw UncheckedError.wrapError(e);
        }
    }

    @Override
    public void unlock() {
        this.locker.unlock();
    }

    @Override
    public String toString() {
        return this.locker.toString();
    }
}
