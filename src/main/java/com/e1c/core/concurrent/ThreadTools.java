/*
 * Helpers that name threads and tasks, turn a thread's interrupt into a CancellationException,
 * interrupt a group of threads, and keep a per-thread cancellation handle. ThreadTask fills the
 * handle slot while it runs, and getCancellationChecker reads it, for example for ThreadSleep's
 * gapped sleep. Name lookup prefers an ITaskName implementation and falls back to the thread name,
 * or to "Thread-" plus the thread id when that name is empty.
 */
package com.e1c.core.concurrent;

import com.e1c.base.FirstNotNull;
import com.e1c.base.concurrent.ICancellationChecker;
import com.e1c.base.concurrent.ICancellationHandle;
import com.e1c.base.concurrent.ITaskName;
import com.e1c.meta.Nullable;
import com.e1c.meta.ReturnNull;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;

public class ThreadTools {
	public static String getTaskName(Thread thread) {
		if (thread instanceof ITaskName) {
			return ((ITaskName)thread).getTaskName();
		} else {
			String name = thread.getName();
			if (name == null || name.isEmpty()) {
				name = "Thread-" + thread.getId();
			}
			return name;
		}
	}
	
	/**
	 * Из двух источников использует значение имени.
	 *
	 * @param thread поток для определения имени.
	 * @param handle обработчик отмены выполнения.
	 *
	 * @return точное имя, если возможно.
	 */
	public static String getTaskName(Thread thread, @Nullable ICancellationHandle handle) {
		// The order of precedence is the thread's own task name, then the handle's, then the
		// thread name.
		if (thread instanceof ITaskName) {
			return ((ITaskName)thread).getTaskName();
		}
		
		if (handle instanceof ITaskName) {
			return ((ITaskName)handle).getTaskName();
		}
		
		String name = thread.getName();
		if (name == null || name.isEmpty()) {
			name = "Thread-" + thread.getId();
		}
		return name;
	}
	
	public static String getSingleTaskName(Callable task, @Nullable String taskName) {
		// Example: a task named "Calc" with taskName null or "Calc" gives "Calc", and with "Other"
		// it throws. A task named "Unknown task" takes the caller's name instead.
		if (!(task instanceof ITaskName)) {
			return FirstNotNull.of(taskName, "Unknown task");
		} else {
			String baseName = ((ITaskName)task).getTaskName();
			
			if (baseName.equals("Unknown task")) {
				return FirstNotNull.of(taskName, "Unknown task");
				
			} else if (taskName != null && !taskName.equals(baseName)) {
				throw new IllegalArgumentException("You cannot change task name from '" + baseName + "' to '" + taskName + "'.");
			} else {
				return baseName;
			}
		}
	}
	
	/**
	 * Захват текущего интеррапта с перебросом исключения {@link CancellationException}, если он был.
	 *
	 * @throws CancellationException если текущий поток был прерван.
	 */
	public static void checkThreadInterruption() throws CancellationException {
		// Thread.interrupted also clears the flag, so the interrupt is used up by this exception.
		if (Thread.interrupted()) { // Прервали текущий поток.
			String name = ThreadTools.getTaskName(Thread.currentThread());
			CancellationException ex = new CancellationException("Thread '" + name + "' was cancelled.");
			// The cause records that the cancellation came from an interrupt.
			ex.initCause(new InterruptedException());
			throw ex;
		}
	}
	
	public static void interruptAllExceptOne(List<Thread> threads, Thread exceptOne) {
		for (Thread ot : threads) {
			// The excluded thread and threads that have already ended are not interrupted.
			if (!ot.equals(exceptOne) && ot.isAlive()) {
				ot.interrupt();
			}
		}
	}
	
	//region Cancellable /
	protected static ThreadLocal<ICancellationHandle> cancellationHandle =
			new ThreadLocal<>();
	
	/**
	 * Задаёт обработчик отмены в локальной переменной для потока.
	 *
	 * @param handle обработчик отмены; {@code null} снимает обработчик.
	 */
	public static void setCancellationHandle(ICancellationHandle handle) {
		if (handle == null) {
			// The entry is removed rather than set to null, so get returns null afterwards.
			cancellationHandle.remove();
		} else {
			cancellationHandle.set(handle); // Ошибки синхронизации не будет.
		}
	}
	
	/**
	 * Получает обработчик отмены из локальной переменной потока.
	 *
	 * @return {@code null} если не установлено.
	 */
	@ReturnNull
	public static ICancellationHandle getCancellationHandle() {
		return cancellationHandle.get(); // Ошибки синхронизации не будет.
	}
	
	/**
	 * Получает проверку отмены для текущего потока.
	 *
	 * @return проверку по обработчику отмены, если он установлен, иначе проверку прерывания текущего потока.
	 */
	public static ICancellationChecker getCancellationChecker() {
		ICancellationHandle handle = getCancellationHandle();
		if (handle != null) {
			// The checker is built around the installed handle.
			return new CancellationHandleChecker(handle);
		} else {
			// One shared instance serves every thread that has no handle.
			return CurrentThreadInterruptionChecker.Instance;
		}
	}
	//endregion
}
