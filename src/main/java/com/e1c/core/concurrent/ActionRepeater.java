/*
 * Runs an action repeatedly until it succeeds, retrying only when the thrown exception matches one
 * of the configured types. Between attempts it sleeps for a delay taken from a gap table. repeat
 * drives the loop and asks isRepeatException whether a failure may be retried. An optional
 * OnNextAttempt callback is told about each retry and can veto it. The Builder gathers the four
 * settings, supplies defaults, and can compute a growing gap table; the repeater keeps them in
 * final fields.
 */
package com.e1c.core.concurrent;

import com.e1c.base.concurrent.IActionRepeater;
import com.e1c.base.exception.UncheckedError;
import com.e1c.base.log.ILogFunc;
import com.e1c.core.exception.ErrorTools;
import com.e1c.core.text.Str;
import com.e1c.meta.Threadsafe;

import java.util.Objects;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

@Threadsafe
public class ActionRepeater implements IActionRepeater
{
   protected final int maxAttempts;
   protected final Class<?>[] repeatExceptions;
   protected final int[] waitGaps;
   protected final OnNextAttempt onNextAttempt;


//region Init/Finit
   
   /**
    * @param maxAttempts Максимальное количество попыток выполнения действия.
    * @param repeatExceptions Список исключений, которые требуют повторить операцию. Все
    *  остальные исключения являются фатальными и пробрасываются без дополнительных попыток.
    *  Если не указан ни один тип исключения, то считается, что операцию нужно повторить при
    *  любом операционном исключении.
    * @param waitGaps Время ожидания между попытками выполнения операций.
    * @param onNextAttempt опциональная функция с обратным вызовом, который будет вызываться,
    *  когда необходимо запустить следующую попытку выполнения операции.
   */
   public ActionRepeater(
      int maxAttempts,
      Class<?>[] repeatExceptions,
      int[] waitGaps,
      OnNextAttempt onNextAttempt)
   {
      // A value of 1 means the action runs once and is never retried; zero or negative values are
      // rejected here.
      if(maxAttempts < 1)
         throw new IllegalArgumentException("The argument 'maxAttempts' must be greater or equal than 1.");

      this.onNextAttempt = onNextAttempt;
      this.maxAttempts = maxAttempts;
      // An empty repeatExceptions array means any Exception is retried, as decided in
      // isRepeatException. waitGaps is stored as given, and the Builder's setters require at least
      // one element.
      this.repeatExceptions = Objects.requireNonNull(repeatExceptions);
      this.waitGaps = waitGaps;
   }

//endregion


//region Methods

   /**
    * Повторяет попытки выполнить задачу заданное количество раз.
    * 
    * @param name Функи возвращает имя задачи. Нужно для вывода в диагностическое сообщение.
    *    Значение Supplier-а вычисляется только в том случае, когда нужно логгировать следующую
    *    попытку выполнения задачи. Таким образом, можно избежать вычислений, если не включен
    *    режим логгирования.
    * @param action Выполняемое действие
    * @return Предусмотрено, что либо вернется результат действия, либо не одного перехваченного
    *   исключения не произошло. Могут выбросится только исключения, которые не обрабатываются
    *   текущим обработчиком.
    * @throws Exception Исключения, которые не относятся к заранее определенным исключениям
    *    для повторных попыток.
    */
   public <TRes> TRes repeat(Supplier<String> name, RepeatableAction<TRes> action)
      throws Exception
   {
      // Counts calls made so far and is handed to the action 1-based, so the first call sees 1.
      int attempt = 0;
      // Once attempt - 1 reaches this index, the last gap is reused for every later sleep.
      int maxGapIndex = waitGaps.length - 1;
      // The name supplier is resolved lazily, at most once per repeat call, and only when a
      // callback exists.
      String actionName = null;
      for(;;)
      {
         try
         {
            attempt++;
            return action.get(attempt);
         }
         catch(Exception ex)
         {
            // A non-retryable exception leaves at once, even on the first attempt, without
            // sleeping or calling the callback.
            if(!isRepeatException(ex))
               throw ex;

            // With maxAttempts 3, failures on attempts 1 and 2 may be retried, and the failure on
            // attempt 3 is rethrown.
            if(attempt >= maxAttempts)
               throw ex;

            if(onNextAttempt != null)
            {
               if(actionName == null)
                  actionName = name.get();

               var args = new OnNextAttemptArgs(ex, actionName, attempt, this);
               // If the callback returns false, retrying stops and the current exception is
               // rethrown unchanged.
               if(!onNextAttempt.onAttempt(args))
                  throw ex;
            }

            // The first failure sleeps waitGaps[0] = 20 ms with the default table, and from
            // attempt 10 on the index is min(attempt - 1, 9) = 9, giving 3000 ms. An
            // InterruptedException from the sleep escapes repeat as a checked exception.
            Thread.sleep(waitGaps[Math.min(attempt - 1, maxGapIndex)]);
         }
      }
   }

   /**
    * Gives the same behaviour as repeat, but any checked exception is passed through
    * UncheckedError.wrapError. This includes an InterruptedException from the sleep.
    */
   public <TRes> TRes runtimeRepeat(Supplier<String> name, RepeatableAction<TRes> action)
   {
      try
      {
         return repeat(name, action);
      }
      catch(Exception e)
      {
         throw UncheckedError.wrapError(e);
      }
   }

//endregion


//region Properties

   public Class<?>[] getRepeatExceptions()
   {
      return this.repeatExceptions;
   }

   public OnNextAttempt getOnNextAttempt()
   {
      return this.onNextAttempt;
   }

   public int getMaxAttempts()
   {
      return this.maxAttempts;
   }

//endregion


//region Protected Methods

   protected boolean isRepeatException(Exception ex)
   {
      // No listed types means every Exception counts as retryable.
      if(repeatExceptions.length == 0)
         return true;

      Class<?> clazz = ex.getClass();
      for(Class<?> re : repeatExceptions)
      {
         // isAssignableFrom matches the listed type and all its subclasses: listing IOException
         // also retries FileNotFoundException.
         if(re.isAssignableFrom(clazz))
            return true;
      }
      return false;
   }

   public static Builder builder() { return new Builder(); }

//endregion


//region Builder

   public static class Builder 
   {
      /**
       * Defaults are 10 attempts, a retry on any exception, and a fixed ten-entry gap table in
       * milliseconds.
       */
      protected int maxAttempts = 10;
      protected Class<?>[] repeatExceptions = new Class<?>[0];
      protected int[] waitGaps = { 20, 50, 100, 300, 500,
         500, 1000, 1000, 2000, 3000 };
      protected OnNextAttempt onNextAttempt;


   //region Methods

      public Builder setWaitGaps(int... gaps)
      {
         // At least one gap is needed because repeat always reads the table, falling back to its
         // last element.
         if(gaps == null || gaps.length < 1)
            throw new IllegalArgumentException("The length of the parameter 'WaitGaps'"
               + " must be 1 or greater.");

         this.waitGaps = Objects.requireNonNull(gaps);
         return this;
      }

      /**
       * Создает функцию ожидания, где задержка каждый раз увеличивается в заданное количесто раз.
       * @param countGaps Количесто задержек.
       * @param startGap Первоначальное значение задержки
       * @param growFactor В сколько раз увелчичивать задержки
       * @param maxGap Максимальное значение задержки.
       */
      public Builder setWaitGaps(int countGaps, int startGap, float growFactor, int maxGap)
      {
         // For example, generateWaitGaps(5, 100, 2f, 500) produces {100, 200, 400, 500, 500}.
         setWaitGaps(generateWaitGaps(countGaps, startGap, growFactor, maxGap));
         return this;
      }

      public Builder setRepeatExceptions(Class<?>... exceptions)
      {
         repeatExceptions = Objects.requireNonNull(exceptions);
         return this;
      }

      public Builder setMaxAttempts(int maxAttempts)
      {
         // не менее двух попыток. Первая это основная, оставшиеся это попытки повтора.
         this.maxAttempts = Math.max(2, maxAttempts);
         return this;
      }

      public Builder setOnNextAttempt(OnNextAttempt onNextAttempt)
      {
         // Passing null removes any callback, including one set by logOnNextAttempt; whichever of
         // the two setters is called last wins.
         this.onNextAttempt = onNextAttempt;
         return this;
      }

      /**
       * Устанавливает параметр {@link #setOnNextAttempt(OnNextAttempt) OnNextAttempt},
       * создавая для этого функцию, которая логгирует информацию о том, что происходит
       * новая попытка.
       * @param log Функция для логгирования.
       */
      public Builder logOnNextAttempt(ILogFunc log)
      {
         onNextAttempt = logOnNextAttemptInternal(log);
         return this;
      }
      
      /**
       * Устанавливает параметр {@link #setOnNextAttempt(OnNextAttempt) OnNextAttempt},
       * создавая для этого функцию, которая логгирует информацию о том, что происходит
       * новая попытка.
       * @param log Журнал.
       * @param level Уровень сообщений {@link Level}, с которыми будут идти
       *    сообщения в журнал об ошибке.
       */
      public Builder logOnNextAttempt(Logger log, Level level)
      {
         onNextAttempt = logOnNextAttemptInternal(log, level);
         return this;
      }
 
      protected static OnNextAttempt logOnNextAttemptInternal(Logger log, Level level)
      {
         // The callback always answers true, so logging never stops retries. The message is built
         // only if the logger evaluates the supplier.
         return args -> {
            log.log(level, () -> makeMessage(args));
            return true; 
         };
      }
      
      protected static OnNextAttempt logOnNextAttemptInternal(ILogFunc log)
      {
         return args -> {
            // This also always returns true; the message is built inside a supplier handed to the
            // log function.
            log.log(() -> makeMessage(args));
            return true; 
         };
      }
      
      public static String makeMessage(IActionRepeater.OnNextAttemptArgs args)
      {
         // Example result: "Action is failed. Attempt: 2, Action: 'load', Cause: ...". The Action
         // part is left out when the name is empty.
         String cause = ErrorTools.makeShortText(args.exception);
         var sb = new StringBuilder();
         sb.append("Action is failed. Attempt: ").append(args.attempt);
         if(Str.isNotEmpty(args.name))
            sb.append(", Action: '").append(args.name).append("'");
         sb.append(", Cause: ").append(cause);
         return sb.toString();
      }

      public ActionRepeater build()
      {
         // Each call creates a new repeater that receives the builder's current array references.
         return new ActionRepeater(
            this.maxAttempts,
            this.repeatExceptions,
            this.waitGaps,
            onNextAttempt);
      }

   //endregion


   //region Static Methods

      public static int[] generateWaitGaps(
         int countGaps,
         int startGap,
         float growFactor,
         int maxGap)
      {
         if(startGap < 0)
            throw new IllegalArgumentException("The argument 'startGap' can be 0 or greater.");

         if(startGap > maxGap)
            throw new IllegalArgumentException("The argument 'startGap' must be less than 'maxGap'.");

         if(growFactor < 1F)
            throw new IllegalArgumentException("The argument 'growFactor' must be greater or equal 1.");

         int[] gaps = new int[countGaps];
         gaps[0] = startGap;
         for(int i = 1; i < countGaps; ++i)
         {
            // Each gap is the previous one times the factor, truncated to int, then capped at
            // maxGap. Truncation can hold a gap flat: start 3 with factor 1.2 gives 3.6, which
            // becomes 3 again. A start of 0 keeps every gap at 0.
            int nextGap = (int)(gaps[i-1] * growFactor);
            if(nextGap < gaps[i-1])
               nextGap = gaps[i-1];
            else
            if(nextGap > maxGap)
               nextGap = maxGap;
            
            gaps[i] = nextGap;
         }

         return gaps;
      }

   //endregion
   }

//endregion
}
