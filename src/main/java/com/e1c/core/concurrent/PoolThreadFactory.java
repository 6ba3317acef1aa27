/*
 * Creates threads for executor pools, named with a prefix plus a counter that starts at 1, all in
 * one thread group and with the daemon flag chosen at construction. The group comes from the
 * security manager when one is installed, otherwise from the constructing thread.
 */
package com.e1c.core.concurrent;

import com.e1c.meta.Nullable;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

public class PoolThreadFactory implements ThreadFactory {
    protected final ThreadGroup group;
    protected final AtomicLong threadNum;
    protected final String namePrefix;
    protected final boolean daemon;

    public PoolThreadFactory(String namePrefix, boolean daemon) {
        // getAndIncrement gives each thread a distinct number even when newThread runs
        // concurrently.
        this.threadNum = new AtomicLong(1L);
        SecurityManager s = System.getSecurityManager();
        if (s != null) {
            this.group = s.getThreadGroup();
        } else {
            this.group = Thread.currentThread().getThreadGroup();
        }

        this.daemon = daemon;
        this.namePrefix = adjustNamePrefix(namePrefix);
    }

    /**
     * Null or empty falls back to "Pool-"; a prefix ending in a letter or digit gets a hyphen.
     * Example: "Worker" becomes "Worker-", giving threads "Worker-1", "Worker-2"; "Worker_" stays
     * as is.
     */
    protected String adjustNamePrefix(@Nullable String namePrefix) {
        String resultNamePrefix;
        if (namePrefix == null || namePrefix.isEmpty()) {
            resultNamePrefix = "Pool-";
        } else {
            resultNamePrefix = namePrefix;
        }

        char last = resultNamePrefix.charAt(resultNamePrefix.length() - 1);
        if (Character.isLetterOrDigit(last)) {
            resultNamePrefix += "-";
        }

        return resultNamePrefix;
    }

    // ============================================================================================
    // API
    // ============================================================================================

    @Override
    public Thread newThread(Runnable r) {
        long num = this.threadNum.getAndIncrement();
        // A stack size of 0 leaves the JVM default in place.
        Thread t = new Thread(this.group, r, namePrefix + num, 0);

        // A new thread inherits daemon status from its creator, so the flag is forced to the
        // configured value.
        if (t.isDaemon()) {
            if (!daemon) {
                t.setDaemon(false);
            }
        } else {
            if (daemon) {
                t.setDaemon(true);
            }
        }

        return t;
    }
}
