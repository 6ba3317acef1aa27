/*
 * Lets many threads of the process share one file object while the lock file is locked in the mode
 * they asked for. internalOpen either joins the current object when its lock mode matches, waits
 * on syncRoot until it is released, or takes the OS file lock and builds a new object with the
 * create function. The SharedRef gets closeAndReleaseLock as its release action, so dropping the
 * last reference closes the object, releases the lock and wakes the waiters. Waiting writers keep
 * new readers from joining, and close makes waiters fail and closes the lock-file handle once no
 * lock is held.
 */
package com.e1c.core.concurrent;

import com.e1c.base.ISharedRef;
import com.e1c.base.concurrent.ISharedFile;
import com.e1c.base.exception.ObjectClosedException;
import com.e1c.base.exception.UncheckedError;
import com.e1c.base.funcs.Act;
import com.e1c.base.funcs.Consumer;
import com.e1c.base.funcs.Func1;
import com.e1c.base.io.AccessMode;
import com.e1c.core.Close;
import com.e1c.core.Funcs;
import com.e1c.core.Lazy;
import com.e1c.core.SharedRef;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.FileLock;
import java.util.Objects;

/**
 * Shares a thread-safe file object between threads. Access is guarded by a shared (read)
 * or exclusive (write) lock on the lock file; the file object is created on the first open
 * and closed, releasing the lock, when its last reference is released.
 */
public class SharedFile<ThreadSafeFile> implements ISharedFile<ThreadSafeFile> {
    protected final String lockFilePath;
    protected final Func1<AccessMode, ThreadSafeFile> create;
    protected final Consumer<ThreadSafeFile> close;
    /**
     * Obtained on the first lock through LockRandomAccessFile, so instances with the same lock
     * path in this process share one handle.
     */
    protected final Lazy<ISharedRef<RandomAccessFile>> lockFile;

    protected volatile SharedRef<ThreadSafeFile> sharedFile = null;
    /**
     * Non-null while the file lock is held; it and sharedFile change only under syncRoot.
     */
    protected volatile FileLock locker = null;
    protected final Object syncRoot = new Object();
    protected volatile boolean closed = false;
    /**
     * Writers waiting in internalOpen; while positive, readers do not join the current shared
     * object, so writers get their turn.
     */
    protected int countPendingWrite = 0;

    public SharedFile(String lockFilePath, Func1<AccessMode, ThreadSafeFile> create) {
        this(lockFilePath, create, Close::closeOne);
    }

    public SharedFile(
            String lockFilePath,
            Func1<AccessMode, ThreadSafeFile> create,
            Consumer<ThreadSafeFile> close)
    {
        this.lockFilePath = Objects.requireNonNull(lockFilePath);
        this.create = Objects.requireNonNull(create);
        this.close = Objects.requireNonNull(close);

        // Lazy lock RandomFile object
        this.lockFile = new Lazy<>(() -> LockRandomAccessFile.open(this.lockFilePath));
    }

    public ISharedRef<ThreadSafeFile> open(AccessMode mode) {
        try {
            return internalOpen(mode, false);
        } catch (Exception e) {
            throw UncheckedError.wrapError(e);
        }
    }

    public ISharedRef<ThreadSafeFile> tryOpen(AccessMode mode) {
        try {
            return internalOpen(mode, true);
        } catch (Exception e) {
            throw UncheckedError.wrapError(e);
        }
    }

    protected ISharedRef<ThreadSafeFile> internalOpen(AccessMode mode, boolean tryOpen) throws Exception {
        // Only Read takes a shared lock; every other mode takes an exclusive one.
        boolean shared = (mode == AccessMode.Read);

        synchronized (this.syncRoot) {
            if (this.closed) {
                throw newObjectClosedException();
            }

            while (true) {
                if (this.locker == null) {
                    break;
                }

                // A matching lock can be joined; writers also share an existing exclusive object
                // within this process. tryShare fails once the last reference is gone, and the
                // thread then waits for the release.
                if (this.sharedFile != null && this.locker.isShared() == shared) {
                    ISharedRef<ThreadSafeFile> ref = null;
                    if (shared) {
                        if (this.countPendingWrite == 0) {
                            ref = this.sharedFile.tryShare();
                        }
                    } else {
                        ref = this.sharedFile.tryShare();
                    }

                    if (ref != null) {
                        return ref;
                    }
                }

                if (shared) {
                    // Woken by notifyAll after a create succeeds or fails, after the release in
                    // closeAndReleaseLock, or by close.
                    this.syncRoot.wait();
                } else {
                    try {
                        this.countPendingWrite++;
                        syncRoot.wait();
                    } finally {
                        // Decremented in finally so the count stays right when the wait is
                        // interrupted.
                        this.countPendingWrite--;
                    }
                }

                if (this.closed) {
                    // Passes the wakeup on so other waiters also see closed and leave.
                    this.syncRoot.notifyAll();
                    throw newObjectClosedException();
                }
            }

            if (tryOpen) {
                // Locks the whole range; tryLock yields null when a conflicting lock is held
                // elsewhere, and then null is returned with no lock held.
                locker = this.lockFile
                        .get()
                        .get()
                        .getChannel()
                        .tryLock(0L, Long.MAX_VALUE, shared);

                if (locker == null) {
                    return null;
                }
            } else {
                // Blocks, still holding syncRoot, until the OS grants the lock; other threads of
                // this instance wait meanwhile.
                this.locker = this.lockFile
                        .get()
                        .get()
                        .getChannel()
                        .lock(0L, Long.MAX_VALUE, shared);
            }

            try {
                ThreadSafeFile tsf = this.create.apply(mode);
                // The first reference goes to the caller; releasing the last one runs
                // closeAndReleaseLock.
                this.sharedFile = SharedRef.of(tsf, this::closeAndReleaseLock);
                this.syncRoot.notifyAll();
                return this.sharedFile;
            } catch (Exception e) {
                // On create failure the lock is given up and waiters are woken to try themselves;
                // a release error is attached as suppressed.
                try {
                    this.locker.release();
                } catch (IOException ee) {
                    e.addSuppressed(ee);
                } finally {
                    this.locker = null;
                }

                this.syncRoot.notifyAll();

                throw e;
            }
        }
    }

    /**
     * Release action of the shared reference, run under syncRoot in three steps: close the file
     * object, release the lock and clear state, and close the lock-file handle if this instance
     * was closed meanwhile.
     */
    protected void closeAndReleaseLock(ThreadSafeFile file) {
        synchronized (this.syncRoot) {
            Funcs.callAll(new Act[] {
                    () -> {
                        this.close.accept(file);
                    },
                    () -> {
                        try {
                            locker.release();

                            // The action is expected only after the count reaches zero; a
                            // remaining reference means inconsistent state.
                            if (this.sharedFile.refsCount() != 0) {
                                throw new IllegalStateException(
                                        "No any reference should be here. But refs count is "
                                                + this.sharedFile.refsCount()
                                );
                            }
                        } catch (ClosedChannelException ex) {
                            throw ex;
                        } finally {
                            // Cleared in finally so a later open can proceed even if the release
                            // throws.
                            locker = null;
                            sharedFile = null;
                            // Wakes every waiter, so one that fails to take the lock itself does
                            // not leave the others waiting.
                            syncRoot.notifyAll();
                        }
                    },
                    () -> {
                        if (this.closed) {
                            this.syncRoot.notifyAll();
                            // Done here because close leaves the handle open while a lock is held.
                            this.lockFile.close();
                        }
                    }
            });
        }
    }

    public final boolean isClosed() {
        return this.closed;
    }

    public void close() {
        synchronized (this.syncRoot) {
            if (this.closed) {
                return;
            }

            // Waiting openers wake and throw ObjectClosedException; references already handed out
            // stay usable.
            this.closed = true;
            this.syncRoot.notifyAll();

            if (this.locker == null) {
                this.lockFile.close();
            }
        }
    }

    protected ObjectClosedException newObjectClosedException() {
        return new ObjectClosedException(
                "The SharedFile object already closed. Lock file: " + this.lockFilePath
        );
    }

    /**
     * Closes this instance's lock-file handle when no lock is held and returns true; returns false
     * while a lock is held, and true at once if already closed.
     */
    public boolean tryCloseLockFileRef() {
        synchronized (this.syncRoot) {
            if (this.closed) {
                return true;
            }

            if (locker != null) {
                return false;
            }

            this.lockFile.close();
            return true;
        }
    }

    public String getLockFilePath() {
        return this.lockFilePath;
    }
}
