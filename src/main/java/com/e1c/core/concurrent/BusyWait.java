/*
 * Blocks the calling thread in a polling loop until a condition turns true or a total timeout runs
 * out. The public variants differ only in the sleep function and in how delays are supplied. Each
 * routes through the IntSupplier overload of waitFor, which checks the event, takes the next gap,
 * trims it to the remaining time and sleeps. nextWaitGapSupplier turns an array into a supplier
 * that walks it once and then repeats the last value.
 */
package com.e1c.core.concurrent;

import com.e1c.base.exception.UncheckedError;
import com.e1c.base.funcs.BooleanSupplier;
import com.e1c.base.funcs.IntConsumer;

import java.util.concurrent.CancellationException;
import java.util.function.IntSupplier;

/**
 * Функции для ожидания, которые блокируют основной поток, не прибегая к
 * возвращению управления вызывающему коду. Хоть это и плохой подход и не 
 * рекомендуется, но так нельзя не всегда. Вот для таких случаев и протреб
 * класс.
 */
public class BusyWait
{

   /**
    * Проверяет, что ожидаемое событие произошло. Ожидание
    * выполняется через текущий потов {@link ThreadSleep#sleepSilent(int)}. Практически синоним
    * методу {@link #waitFor(int, BooleanSupplier, IntConsumer, int...)}.
    * 
    * @param timeoutMillis Время ожидания глобального таймаута.
    * @param eventOccurred Выполняемая функция, которая проверяет, что событие, которое мы
    *    ожидаем произошло. Функция нужна исключительно на проверку и не должна выпонять
    *    действий.
    * @param waitGaps Задержки между отдельными проверками событий. Задержки используются
    *    в заданном порядке. Если интервалы ожидания закончились, то ожидание происходит интервально
    *    времени указанному в их последнем элементе. Можно передать только один единственный элемент.
    * @return {@code true}, если событие произошло, и {@code false}, если не осталось
    *         времени для ожидания указанного события.
    */
   public static boolean waitSilent(
      int timeoutMillis,
      BooleanSupplier eventOccurred,
      int... waitGaps
   )
   {
      // Differs from waitCancelable only in the sleep function passed in.
      return waitFor(timeoutMillis, eventOccurred, ThreadSleep::sleepSilent, waitGaps);
   }

   /**
    * Проверяет, что ожидаемое событие произошло но. Ожидание
    * выполняется через текущий потов {@link Thread#sleep(long)}.
    * 
    * @param timeoutMillis Время ожидания глобального таймаута.
    * @param eventOccurred Выполняемая функция, которая проверяет, что событие, которое мы
    *    ожидаем произошло. Функция нужна исключительно на проверку и не должна выпонять
    *    действий.
    * @param waitGaps Задержки между отдельными проверками событий. Задержки используются
    *    в заданном порядке. Если интервалы ожидания закончились, то ожидание происходит интервально
    *    времени указанному в их последнем элементе. Можно передать только один единственный элемент.
    * @return {@code true}, если событие произошло, и {@code false}, если не осталось
    *         времени для ожидания указанного события.
    * @throws CancellationException Если поток, который находилось в ожидании был
    *    прерван при помощи метода {@link Thread#interrupt()}.
    */
   public static boolean waitCancelable(
      int timeoutMillis,
      BooleanSupplier eventOccurred,
      int... waitGaps)
      throws CancellationException
   {
      // Thread.sleep throws the checked InterruptedException. waitFor catches any exception from
      // the sleep and rethrows it through UncheckedError.wrapError.
      return waitFor(timeoutMillis, eventOccurred, Thread::sleep, waitGaps);
   }

   /**
    * Проверяет, что ожидаемое событие произошло. Ожидание
    * выполняется через текущий потов.
    * 
    * @param timeoutMillis Время ожидания глобального таймаута.
    * @param eventOccurred Выполняемая функция, которая проверяет, что событие, которое мы
    *    ожидаем произошло. Функция нужна исключительно на проверку и не должна выпонять
    *    действий.
    * @param sleep Ожидающая функци, которая блокирует текущий поток на указанное количество
    *    милисекунд и возвращается в момент окончания ожидания. Функция должна блокировать
    *    только текущий поток, но не весь процесс в целому.
    * @param waitGaps Задержки между отдельными проверками событий. Задержки используются
    *    в заданном порядке. Если интервалы ожидания закончились, то ожидание происходит интервально
    *    времени указанному в их последнем элементе. Можно передать только один единственный элемент.
    * @return {@code true}, если событие произошло, и {@code false}, если не осталось
    *         времени для ожидания указанного события.
    */
   public static boolean waitFor(
      int timeoutMillis,
      BooleanSupplier eventOccurred,
      IntConsumer sleep,
      int... waitGaps
   )
   {
      // A fresh supplier is made on every call, so each wait starts from the first gap.
      return waitFor(timeoutMillis, eventOccurred, sleep, nextWaitGapSupplier(waitGaps));
   }

   /**
    * Проверяет, что ожидаемое событие произошло. Ожидание
    * выполняется через текущий потов.
    * 
    * @param timeoutMillis Время ожидания глобального таймаута.
    * @param eventOccurred Выполняемая функция, которая проверяет, что событие, которое мы
    *    ожидаем произошло. Функция нужна исключительно на проверку и не должна выпонять
    *    действий.
    * @param sleep Ожидающая функци, которая блокирует текущий поток на указанное количество
    *    милисекунд и возвращается в момент окончания ожидания. Функция должна блокировать
    *    только текущий поток, но не весь процесс в целому.
    * @param waitGaps Задержки между отдельными проверками событий. Задержки вычисляются
    *    каждый раз, когда выполняется ожидание следующей задержки.
    * @return {@code true}, если событие произошло, и {@code false}, если не осталось
    *         времени для ожидания указанного события или поток был прерван.
    */
   public static boolean waitFor(
      int timeoutMillis,
      BooleanSupplier eventOccurred,
      IntConsumer sleep,
      IntSupplier waitGaps
   )
   {
      int gap;
      int elapsed;
      int remain;
      // Elapsed time is measured on the wall clock, so a system clock change shifts the remaining
      // time.
      long start = System.currentTimeMillis();
      try
      {
         for(;;)
         {
            // The event is checked before any sleep, so a condition that is already true returns
            // at once. It is checked again after every sleep.
            if(eventOccurred.get())
               return true;

            gap = waitGaps.getAsInt();
            // toIntExact throws ArithmeticException if the elapsed time exceeds int range; the
            // catch below rethrows it wrapped.
            elapsed = Math.toIntExact(System.currentTimeMillis() - start); 
            remain = timeoutMillis - elapsed;
            // With timeout 1000, elapsed 950 and a next gap of 200, remain is 50, so the loop
            // sleeps 50 ms. In the next round, after one more event check, remain is at most 0 and
            // the result is false.
            if(remain < gap)
               gap = remain;

            // A gap of zero or below from the supplier also ends the wait with false, even when
            // time is left.
            if(gap <= 0)
               return false;

            sleep.accept(gap);

            // isInterrupted does not clear the flag, so the interrupt stays visible to the caller.
            // This covers sleep functions that swallow the interruption.
            if(Thread.currentThread().isInterrupted())
               return false;
         }
      }
      catch(Exception ex)
      {
         // Any exception from the event check, the gap supplier or the sleep function leaves
         // through UncheckedError.wrapError.
         throw UncheckedError.wrapError(ex);
      }
   }

   public static IntSupplier nextWaitGapSupplier(int... waitGaps)
   {
      // Rejecting an empty array guarantees a last element to fall back on.
      if(waitGaps.length == 0)
         throw new IllegalArgumentException("The parameter 'waitGaps' can not be empty.");

      return new IntSupplier()
      {
         // Each supplier keeps its own position, so sharing one between concurrent waits would
         // interleave their sequences.
         int index = 0;
         @Override public int getAsInt()
         {
            if(index < waitGaps.length)
               return waitGaps[index++];

            // For {10, 50} the supplier yields 10, 50, 50, 50 and so on.
            return waitGaps[waitGaps.length-1];
         }
      };
   }
}
