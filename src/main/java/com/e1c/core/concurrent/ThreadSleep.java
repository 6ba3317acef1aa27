/*
 * Pauses the current thread in three ways: as a plain sleep that turns an interrupt into an
 * unchecked error, as a sleep cut into short gaps with a cancellation check after each gap, and as
 * sleeps that either continue through interrupts or swallow them while restoring the interrupt
 * flag. For the gapped sleep, adjustWakeGapTime and calcWakeGapTime choose a wake interval that by
 * default lies between 10 and 3000 ms and, where possible, splits the pause into at least three
 * gaps.
 */
package com.e1c.core.concurrent;

import com.e1c.base.concurrent.ICancellationChecker;
import com.e1c.base.exception.UncheckedError;

import java.util.concurrent.CancellationException;

public class ThreadSleep {
	//region Максимально кэнцелабл /
	/**
	 * Вносит паузу в исполнение, используя {@link Thread#sleep(long)}.
	 *
	 * @param sleepMillis время паузы в мс.
	 *
	 * @throws CancellationException если поток был прерван; {@link InterruptedException}
	 * оборачивается в непроверяемое исключение.
	 */
	public static void sleepCancelable(int sleepMillis) throws CancellationException {
		try {
			Thread.sleep(sleepMillis);
		} catch (InterruptedException e) {
			String name = ThreadTools.getTaskName(Thread.currentThread());
			throw UncheckedError.wrapError(e, "Thread '" + name + "' was interrupted.");
		}
	}
	
	/**
	 * Вносит паузу в исполнение, периодически просыпаясь для проверки отмены
	 * текущим обработчиком отмены потока.
	 *
	 * @param longSleepMillis время паузы в мс.
	 * @param wakeGapMillis   промежуток времени между принудительными пробуждениями потока в мс.
	 *
	 * @throws CancellationException если поток был прерван или отменён.
	 */
	public static void sleepCancelable(
			int longSleepMillis,
			int wakeGapMillis) throws CancellationException {
		// Uses the checker for the current thread's cancellation handle, such as the one a
		// ThreadTask installs while it runs.
		sleepCancelable(longSleepMillis, wakeGapMillis, ThreadTools.getCancellationChecker());
	}
	
	/**
	 * Вносит паузу в исполнение, периодически просыпаясь для проверки отмены.
	 * При неположительном времени паузы только уступает процессор.
	 *
	 * @param longSleepMillis время паузы в мс.
	 * @param wakeGapMillis   промежуток времени между принудительными пробуждениями потока в мс.
	 * @param cancel          обработчик отмены выполнения.
	 *
	 * @throws CancellationException если поток был прерван или отменён.
	 */
	public static void sleepCancelable(
			int longSleepMillis,
			int wakeGapMillis,
			ICancellationChecker cancel) throws CancellationException {
		// With a zero or negative pause there is nothing to wait for, so the thread only offers
		// its processor time.
		if (longSleepMillis <= 0) {
			Thread.yield();
			return;
		}
		
		// Проверка того, что мы не уйдём в слишком большой сон.
		wakeGapMillis = adjustWakeGapTime(longSleepMillis, wakeGapMillis);
		
		// Example: 1000 ms with a requested gap of 100 ms keeps the 100, giving 10 gaps and no
		// remainder. A requested gap of 500 ms would give only 2 gaps, so it becomes 100.
		final int gaps = longSleepMillis / wakeGapMillis;
		final int rem = longSleepMillis % wakeGapMillis;
		
		for (int i = 0; i < gaps; ++i) {
			sleepCancelable(wakeGapMillis);
			
			// Проверим отмену после регулярного пробуждения.
			cancel.check();
		}
		
		// Если остаток ожидания больше нуля.
		if (rem > 0) {
			sleepCancelable(rem);
		}
	}
	
	public static int adjustWakeGapTime(int timeoutMillis, int gapMillis) {
		return adjustWakeGapTime(timeoutMillis, gapMillis, 10, 3000);
	}
	
	public static int adjustWakeGapTime(int timeoutMillis, int gapMillis, int minGapMillis, int maxGapMillis) {
		// The upper limit shrinks to the timeout. For 1000 ms, the maximum becomes 1000.
		if (timeoutMillis < maxGapMillis) { // Гап не должен быть больше времени ожидания.
			maxGapMillis = timeoutMillis;
		}
		
		//region Обработка границ.
		if (timeoutMillis < minGapMillis) {
			// An ordinary timeout this short is used whole as its own gap, for example 5 ms gives
			// 5.
			return timeoutMillis; // Слишком маленькое ожидание.
		}
		if (gapMillis < minGapMillis) {
			gapMillis = minGapMillis;
		}
		if (gapMillis > maxGapMillis) {
			gapMillis = maxGapMillis;
		}
		//endregion
		
		if (timeoutMillis > gapMillis) {
			// After clamping, the gap is at least minGapMillis, so this branch is reached only
			// when minGapMillis itself is not positive.
			if (gapMillis <= 0) { // минимум.
				return calcWakeGapTime(timeoutMillis, 30, minGapMillis, maxGapMillis);
			}
			
			long c = timeoutMillis / gapMillis;
			// For 1000 ms and a gap of 100 ms, c is 10, so 100 is kept.
			if (c >= 3) {
				return gapMillis; // gap хороший, попадает в минимум 3 интервала.
			} else {
				return calcWakeGapTime(timeoutMillis, 10, minGapMillis, maxGapMillis);
			}
		} else {
			// Если наш таймаут слишком короткий, то выставляем gap как долю от таймаута.
			return calcWakeGapTime(timeoutMillis, 30, minGapMillis, maxGapMillis);
		}
	}
	
	public static int calcWakeGapTime(int timeoutMillis) {
		return calcWakeGapTime(timeoutMillis, 30, 10, 3000);
	}
	
	public static int calcWakeGapTime(int timeoutMillis,
			int goodGapsCount,
			int minGapMillis,
			int maxGapMillis) {
		// The number of gaps is halved while the gap is below the minimum and doubled while it is
		// above the maximum. For 200 ms: 200/30 is 6, too small, so 15 gaps give 13 ms. For 100000
		// ms: 100000/30 is 3333, too large, so 60 gaps give 1666 ms.
		for (; goodGapsCount > 0; ) {
			int g = timeoutMillis / goodGapsCount;
			if (g < minGapMillis) {
				goodGapsCount /= 2;
				continue;
			}
			if (g <= maxGapMillis) {
				return g;
			}
			goodGapsCount *= 2;
		}
		
		// Reached when halving drives the count to zero, so the whole timeout becomes one gap.
		return timeoutMillis;
	}
	//endregion
	
	//region Сплошной сон /
	/**
	 * Непрерывное ожидание: прерывания не обрывают сон, а лишь восстанавливают
	 * флаг прерывания после его окончания.
	 *
	 * @param millis время ожидания.
	 */
	public static void sleepSolid(int millis) {
		if (millis < 0) {
			throw new IllegalArgumentException("Argument 'millis' can not be negative.");
		}
		
		// Time is measured from the last wake-up, so each interrupt deducts only the time slept
		// since the previous measurement.
		long start = System.currentTimeMillis();
		boolean interrupt = false;
		
		try { // Блок sleep.
			for (; millis > 0; ) {
				try {
					Thread.sleep(millis);
					return;
				} catch (InterruptedException e) {
					interrupt = true; // Флаг прерывания восстановим после завершения сна.
					
					long next = System.currentTimeMillis();
					// The remaining time can drop to zero or below, which ends the loop.
					millis = millis - (int)(next - start);
					start = next;
				}
			}
			
		} finally {
			if (interrupt) {
				// The flag is restored only after the full pause, so later code still sees the
				// interrupt.
				Thread.currentThread().interrupt(); // Восстанавливаем флаг прерывания.
			}
		}
	}
	
	/**
	 * Ожидание без исключения при прерывании.
	 *
	 * @param millis время ожидания.
	 *
	 * @return {@code false}, если ожидание было прервано.
	 */
	public static boolean sleepSilent(int millis) {
		try { // Блок sleep.
			// Following Thread.sleep, a negative duration throws IllegalArgumentException.
			Thread.sleep(millis);
			
			return true;
			
		} catch (InterruptedException e) {
			// The interrupt flag is set again because catching InterruptedException clears it.
			Thread.currentThread().interrupt(); // Восстанавливаем флаг прерывания.
		}
		
		return false;
	}
	//endregion
}
