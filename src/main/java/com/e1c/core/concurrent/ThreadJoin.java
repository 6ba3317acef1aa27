/*
 * Waits on the calling thread for threads to finish and collects the failures they recorded. Only
 * ThreadTask threads report a failure, through their TaskResult; any other thread counts as having
 * finished without error. The bulk joins wait for every thread before throwing one
 * AggregateException with all the collected errors. An interrupt during a wait is rethrown through
 * UncheckedError.wrapError.
 */
package com.e1c.core.concurrent;

import com.e1c.base.concurrent.TaskResult;
import com.e1c.base.exception.AggregateException;
import com.e1c.base.exception.UncheckedError;
import com.e1c.meta.ReturnNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeoutException;

public class ThreadJoin {
	/**
	 * Ожидание всех потоков на текущем потоке.
	 *
	 * @param threads потоки для ожидания.
	 *
	 * @throws AggregateException если произошли ошибки
	 */
	@SafeVarargs
	public static <TThread extends Thread> void joinAll(TThread... threads)
			throws AggregateException, CancellationException {
		// The threads are joined in array order by the Iterable overload.
		joinAll(Arrays.asList(threads));
	}
	
	/**
	 * Ожидание всех потоков на текущем потоке.
	 *
	 * @param threads потоки для ожидания.
	 *
	 * @throws AggregateException при ошибке в одном или более потоков.
	 */
	public static <TThread extends Thread> void joinAll(
			Iterable<TThread> threads) throws AggregateException, CancellationException {
		List<Exception> exceptions = new ArrayList();
		
		// Threads are joined one after another and null entries are skipped. A failure does not
		// stop the loop, so every thread is waited for before any error is thrown.
		for (Thread t : threads) {
			if (t == null) {
				continue;
			}
			Exception threadEx = joinOne(t);
			if (threadEx != null) {
				exceptions.add(threadEx);
			}
		}
		
		if (exceptions.size() > 0) {
			throw new AggregateException(exceptions);
		}
	}
	
	/**
	 * Ожидание всех потоков на текущем потоке. Отмена выполнения потока
	 * ({@link CancellationException}) ошибкой не считается.
	 *
	 * @param threads потоки для ожидания.
	 *
	 * @throws AggregateException если произошли ошибки
	 */
	@SafeVarargs
	public static <TThread extends Thread> void joinCancelable(
			TThread... threads) throws AggregateException, CancellationException {
		if (threads == null) {
			return;
		}
		
		// The capacity is only a sizing hint, and the list still grows as needed.
		List<Exception> exceptions = new ArrayList(threads.length / 4);
		for (Thread t : threads) {
			if (t == null) {
				continue;
			}
			
			Exception threadEx = joinOne(t);
			// A task that ended with CancellationException is waited for but not reported.
			if (threadEx != null && !(threadEx instanceof CancellationException)) {
				exceptions.add(threadEx);
			}
		}
		
		if (exceptions.size() > 0) {
			throw new AggregateException(exceptions);
		}
	}
	
	public static Exception joinOne(Thread thread) throws CancellationException {
		try {
			// This blocks with no time limit.
			thread.join();
		} catch (InterruptedException e) {
			throw UncheckedError.wrapError(e);
		}
		
		return getException(thread);
	}
	
	/**
	 * Ожидает указанный поток в течение определённого времени.
	 *
	 * @param thread         поток для ожидания.
	 * @param timeoutMillis  время ожидания в мс.
	 *
	 * @return исключение, произошедшее при выполнении потока. Если оно -- <tt>null</tt>,
	 * то выполнение закончилось без ошибок.
	 *
	 * @throws CancellationException если текущий поток, на котором мы ожидаем thread, прерван.
	 * @throws TimeoutException если время ожидания вышло.
	 */
	public static Exception joinOne(
			Thread thread, long timeoutMillis) throws CancellationException, TimeoutException {
		try {
			// Following Thread.join, a timeout of 0 means waiting without a limit.
			thread.join(timeoutMillis);
		} catch (InterruptedException e) {
			throw UncheckedError.wrapError(e);
		}
		
		// If the thread is still running after the wait, it is left running and only the caller
		// gives up.
		if (thread.isAlive()) {
			throw new TimeoutException(
					"The thread '"
					+ ThreadTools.getTaskName(thread)
					+ "' is timed out after "
					+ timeoutMillis
					+ " ms.");
		} else {
			return getException(thread);
		}
	}
	
	@ReturnNull
	public static Exception getException(Thread th) {
		if (th instanceof ThreadTask) {
			ThreadTask<?> threadTask = (ThreadTask<?>)th;
			TaskResult<?> result = threadTask.getTaskResult();
			// The result is null if the task's run never completed, for example when the thread
			// was never started, since join then returns at once.
			if (result != null) {
				return result.exception;
			}
		}
		
		return null; // Результат потока неизвестен.
	}
}
