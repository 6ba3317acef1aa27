/*
 * Keeps one open RandomAccessFile per lock-file path, so callers in this process reuse a single
 * handle instead of opening the file again. Paths are keyed by Fs.getPathId in a static concurrent
 * map of reference-counted SharedRef wrappers. open either shares the mapped wrapper or, when
 * there is none or its count has already dropped to zero, opens the file with retries. isOpened
 * reports whether a live reference remains.
 */
package com.e1c.core.concurrent;

import com.e1c.base.ISharedRef;
import com.e1c.base.exception.UncheckedError;
import com.e1c.base.id.IId;
import com.e1c.core.SharedRef;
import com.e1c.core.io.Fs;

import java.io.FileNotFoundException;
import java.io.RandomAccessFile;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * A read-write lock file implementation that lock file by providing RandomAccessFile object.
 */
public class LockRandomAccessFile {

    /**
     * This class only replaces entries and does not remove them, so a released wrapper stays
     * mapped until the next open for its path.
     */
    static final ConcurrentMap<IId, SharedRef<RandomAccessFile>> files = new ConcurrentHashMap<>();

    protected LockRandomAccessFile() {}

    public static boolean isOpened(String lockFilePath) {
        SharedRef<RandomAccessFile> ref = files.get(Fs.getPathId(lockFilePath));
        // A mapped wrapper whose count has reached zero counts as not opened.
        return (ref != null && ref.refsCount() > 0);
    }

    public static ISharedRef<RandomAccessFile> open(String lockFilePath) {
        IId id = Fs.getPathId(lockFilePath);
        // compute runs atomically per key, so two threads opening the same path cannot both open
        // the file.
        return files.compute(id, (key, ref) -> {
            if (ref == null) {
                return openLockFile(lockFilePath);
            } else {
                // tryShare yields null once the last reference is gone; a freshly opened file then
                // replaces the stale entry.
                SharedRef<RandomAccessFile> sRef = ref.tryShare();
                if (sRef == null) {
                    sRef = openLockFile(lockFilePath);
                }

                return sRef;
            }
        });
    }

    protected static SharedRef<RandomAccessFile> openLockFile(String lockFilePath) {
        // Up to 10 attempts, with a short cancelable sleep between them; the tenth failure is
        // rethrown as an unchecked error.
        int attempt = 0;
        while (true) {
            try {
                Fs.createParentPath(lockFilePath);

                // can throw FileNotFoundException if file is used
                return new SharedRef<>(new RandomAccessFile(lockFilePath, "rw"));
            } catch (FileNotFoundException e) {
                // retry opening
                if (++attempt >= 10) {
                    throw UncheckedError.wrapError(e);
                }

                // sleep
                ThreadSleep.sleepCancelable(1);
            }
        }
    }
}
