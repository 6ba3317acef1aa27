/*
 * Tests Locker, ReadWriteLocker, FakeLock and SharedFile, which guard work either with a
 * java.util.concurrent lock or with a lock file shared by readers and a writer. Lock attempts are
 * made from a second thread through ThreadTask, so a lock held by the test thread really excludes
 * them. SharedFile hands out counted shares of one object per access mode and builds a new object
 * when a writer gets in.
 */
package com.e1c.core.concurrent;

import com.e1c.base.ISharedRef;
import com.e1c.base.concurrent.ITryLock;
import com.e1c.base.exception.ObjectClosedException;
import com.e1c.base.io.AccessMode;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.Closeable;
import java.nio.file.Path;
import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

import static org.junit.jupiter.api.Assertions.*;

class LocksTest
{
    /**
     * Runs the task on its own thread and asserts that it ended without an exception, since
     * joinOne returns the task's exception and null when there was none. It then hands back the
     * result.
     */
    static <T> T joined(java.util.concurrent.Callable<T> task)
    {
        ThreadTask<T> t = ThreadTask.start(task);
        assertNull(ThreadJoin.joinOne(t));
        return t.getTaskResult().result;
    }

    @Test
    void lockersAcrossThreads() throws Exception
    {
        Locker locker = new Locker(new ReentrantLock());
        locker.lock();
        // The probe runs on another thread, because the ReentrantLock inside would let its owner
        // take it again.
        assertEquals(false, joined(() -> locker.tryLock(10)));
        locker.unlock();
        assertEquals(true, joined(() -> { boolean got = locker.tryLock(); locker.unlock(); return got; }));

        ReadWriteLocker rw = new ReadWriteLocker();
        rw.readLock().lock();
        assertEquals(true, joined(() -> { boolean got = rw.readLock().tryLock(10); rw.readLock().unlock(); return got; }));
        assertEquals(false, joined(() -> rw.writeLock().tryLock(10)));
        rw.readLock().unlock();

        // an interrupted wait for a held lock ends as a cancellation
        rw.writeLock().lock();
        ThreadTask<Object> waiter = ThreadTask.start(() -> { rw.writeLock().lock(); return null; });
        // joinOne with a timeout throws TimeoutException while the thread is still blocked.
        assertThrows(TimeoutException.class, () -> ThreadJoin.joinOne(waiter, 20));
        waiter.interrupt();
        assertInstanceOf(CancellationException.class, ThreadJoin.joinOne(waiter, 5_000));
        rw.writeLock().unlock();

        ITryLock fake = FakeLock.Instance;
        fake.lock();
        // The fake lock never excludes: tryLock succeeds right after lock.
        assertTrue(fake.tryLock(0));
    }

    /**
     * Object handed out by SharedFile. It keeps the mode it was built for, and closed is volatile
     * so that a close on one thread is seen on another.
     */
    static class Doc implements Closeable
    {
        final AccessMode mode;
        volatile boolean closed;
        Doc(AccessMode mode) { this.mode = mode; }
        @Override public void close() { closed = true; }
    }

    @Test
    void sharedFileSharesReadersAndLetsAWriterInAfterThem(@TempDir Path dir) throws Exception
    {
        AtomicInteger created = new AtomicInteger();
        SharedFile<Doc> file = new SharedFile<>(dir.resolve("locks/doc.lock").toString(),
            mode -> { created.incrementAndGet(); return new Doc(mode); });

        ISharedRef<Doc> r1 = file.open(AccessMode.Read);
        ISharedRef<Doc> r2 = file.open(AccessMode.Read);
        // Both readers get the same object, and the factory runs only once.
        assertSame(r1.get(), r2.get());
        assertEquals(1, created.get());
        assertTrue(LockRandomAccessFile.isOpened(file.getLockFilePath()));

        ThreadTask<AccessMode> writer = ThreadTask.start(() -> {
            try (ISharedRef<Doc> w = file.open(AccessMode.Write)) { return w.get().mode; }
        });
        // The writer stays blocked while any reader share is open.
        assertThrows(TimeoutException.class, () -> ThreadJoin.joinOne(writer, 50));
        Doc read = r1.get();
        r1.close();
        // The object is closed only when its last share is released.
        assertFalse(read.closed);
        r2.close();
        assertTrue(read.closed);
        assertNull(ThreadJoin.joinOne(writer, 5_000));
        assertEquals(AccessMode.Write, writer.getTaskResult().result);
        // The writer gets a fresh object that was built for Write mode.
        assertEquals(2, created.get());

        file.close();
        assertThrows(ObjectClosedException.class, () -> file.open(AccessMode.Read));
        assertFalse(LockRandomAccessFile.isOpened(file.getLockFilePath()));
    }

    @Test
    void waitersDoNotStayBlockedWhenTheWokenOneFailsToLock(@TempDir Path dir) throws Exception
    {
        String lockPath = dir.resolve("doc.lock").toString();
        SharedFile<Doc> file = new SharedFile<>(lockPath, Doc::new);
        SharedFile<Doc> other = new SharedFile<>(lockPath, Doc::new);
        ISharedRef<Doc> w = file.open(AccessMode.Write);
        ThreadTask<Object> r1 = ThreadTask.start(() -> { try (ISharedRef<Doc> r = file.open(AccessMode.Read)) { return r.get().mode; } });
        ThreadTask<Object> r2 = ThreadTask.start(() -> { try (ISharedRef<Doc> r = file.open(AccessMode.Read)) { return r.get().mode; } });
        assertTrue(BusyWait.waitSilent(5_000, () -> r1.getState() == Thread.State.WAITING
            && r2.getState() == Thread.State.WAITING, 1));
        ISharedRef<Doc> held;
        // Both steps run under file's syncRoot, so the readers woken by the release cannot act in
        // between.
        synchronized (file.syncRoot)
        {
            // the release wakes waiters, but the lock is taken by another instance before they run
            w.close();
            held = other.open(AccessMode.Write);
        }
        assertTrue(BusyWait.waitSilent(5_000, () -> !r1.isAlive() || !r2.isAlive(), 1));
        held.close();
        // no waiter is left blocked although no lock is held any more
        ThreadJoin.joinOne(r1, 5_000);
        ThreadJoin.joinOne(r2, 5_000);
        file.close();
        other.close();
    }
}
