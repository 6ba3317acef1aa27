/*
 * Exposes the read and write halves of a ReadWriteLock as ITryLock objects, each wrapped once in a
 * Locker, so repeated calls return the same instances.
 */
package com.e1c.core.concurrent;

import com.e1c.base.concurrent.IReadWriteTryLock;
import com.e1c.base.concurrent.ITryLock;

import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ReadWriteLocker implements IReadWriteTryLock {
    protected final ITryLock readLocker;
    protected final ITryLock writeLocker;

    public ReadWriteLocker(ReadWriteLock readWriteLock) {
        this.readLocker = new Locker(readWriteLock.readLock());
        this.writeLocker = new Locker(readWriteLock.writeLock());
    }

    public ReadWriteLocker() {
        // The default lock is fair, granting it to waiting threads roughly in arrival order, so a
        // stream of readers does not starve writers.
        this(new ReentrantReadWriteLock(true));
    }

    @Override
    public ITryLock writeLock() {
        return this.writeLocker;
    }

    @Override
    public ITryLock readLock() {
        return this.readLocker;
    }

    @Override
    public String toString() {
        return "{ readLocker = ("
                + this.readLocker
                + "), writeLocker = ("
                + this.writeLocker
                + ")}";
    }
}
