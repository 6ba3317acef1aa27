/*
 * Pool of reusable worker threads that run submitted callables to completion; interrupt() only
 * sets a flag. addTask hands a task to an idle thread polled from the shared pendingThreads queue,
 * or starts a new thread when none accepts it. After each task a thread queues itself and waits up
 * to 100 ms for the next one; with no task, or after an interrupt request, it exits and leaves the
 * queue.
 */
package com.e1c.core.concurrent.internal;

import com.e1c.base.BoxedInt;
import com.e1c.base.exception.UncheckedError;
import com.e1c.core.text.Str;
import com.e1c.meta.ReturnNull;

import java.util.ArrayDeque;
import java.util.concurrent.Callable;

public class UninterruptedThread extends Thread {

	// task handling
	protected UninterruptedTask taskToTransfer = null;
	protected boolean isPending = false;
	protected volatile boolean isInterruptRequested = false;

	// tasks management
	protected final static ArrayDeque<UninterruptedThread> pendingThreads = new ArrayDeque<>();
	/**
	 * Number of exited threads since the last compaction of a large queue.
	 */
	protected static int nPendingToRemoveThreads = 0;

	public UninterruptedThread() {
		super((Runnable)null, "UninterruptedThread");
	}

	// ------------------------------------------------------------------------
	// tasks management
	// ------------------------------------------------------------------------

	@ReturnNull
	protected static UninterruptedThread pollPendingThread() {
		synchronized (pendingThreads) {
			return pendingThreads.poll();
		}
	}

	protected static void addPendingThread(UninterruptedThread thread) {
		synchronized (pendingThreads) {
			pendingThreads.add(thread);
		}
	}

	public static int getCountAlivePendingThreads() {
		var count = BoxedInt.of(0);
		synchronized (pendingThreads) {
			pendingThreads.forEach(v -> {
				if (v.isAlive()) {
					count.value++; 
				}
			});
		}
		return count.value;
	}

	public static int getPendingThreadsQueueSize() {
		synchronized (pendingThreads) {
			return pendingThreads.size();
		}
	}

	protected static void tryToRemovePendingThread(UninterruptedThread thread) {
		synchronized (pendingThreads) {
			int size = pendingThreads.size();
			// Small queues remove the thread at once. Large ones defer removal and rebuild the
			// queue once exited threads exceed a quarter of its size, for example on the sixth
			// call with 20 entries.
			if (size < 16) {
				pendingThreads.remove(thread);
			} else if (++nPendingToRemoveThreads > size/4) {
				// compact the queue, keeping only threads that still wait for a task
				var copy = pendingThreads.toArray(new UninterruptedThread[size]);
				pendingThreads.clear();
				nPendingToRemoveThreads = 0;
				for(var t: copy) {
					if (t.isPending) {
						pendingThreads.add(t);
					}
				}
			}
		}
	}

	public static UninterruptedTask addTask(Callable<?> task) {

		var wrappedTask = new UninterruptedTask(task);

		// A polled thread may already have stopped waiting; tryAddTask then refuses and the next
		// idle thread is tried.
		do {
			UninterruptedThread thread = pollPendingThread();
			if (null == thread) {
				thread = new UninterruptedThread();
				// The task is set before start, so the new thread runs it without first entering
				// the queue.
				thread.taskToTransfer = wrappedTask;
				thread.start();
				break;
			} else if (thread.tryAddTask(wrappedTask)) {
				break;
			}

		} while (true);

		return wrappedTask;		
	}

	protected boolean tryAddTask(UninterruptedTask task) {
		synchronized (this) {
			if (isPending) {
				taskToTransfer = task;
				notify();
				return true;
			} else {
				return false;
			}
		}
	}

	// ------------------------------------------------------------------------
	// Thread
	// ------------------------------------------------------------------------

	@Override
	public void run() {

		do {

			UninterruptedTask task = null;

			synchronized (this) {

				// Queuing and waiting both happen under this monitor, so tryAddTask can only hand
				// over a task while the thread is inside wait.
				if (null == taskToTransfer) {
					isPending = true;
					addPendingThread(this);
					try {
						wait(100);
					} catch (InterruptedException e) {
						isInterruptRequested = true;
					}
					isPending = false;
				}

				task = taskToTransfer;
				taskToTransfer = null;
			}

			// No task arrived during the wait, so the thread leaves its loop.
			if (null == task) {
				break;
			}

			setName(Str.concat("UninterruptedThread (", task.toString(), ")"));

			try {

				Object result = task.task.call();
				task.setResult(result);

			} catch (Exception e) {
				task.setException(e);

			} catch (Error e) {
				// The task keeps only an Exception, so an Error reaches the caller wrapped.
				task.setException(new UncheckedError(e));

			} finally {
				task.taskCompleted();

				setName("UninterruptedThread");
			}

		} while (!isInterruptRequested);

		tryToRemovePendingThread(this);
	}

	@Override
	public void interrupt() {
		isInterruptRequested = true;
	}
}
