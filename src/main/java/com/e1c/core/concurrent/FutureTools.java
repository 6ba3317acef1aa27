/*
 * Helpers for running Callables on an ExecutorService and collecting their outcomes. getValue
 * waits on a Future, using the task's own time limit when it reports progress. It turns timeouts
 * into messages with the task's name, progress and run time, and turns execution failures into the
 * underlying error. executeAll and getInOrderToCompletion gather results into TaskResult lists.
 * The latter also installs a per-task cancellation handle on the worker thread, via a handshake in
 * Units, and cancels the remaining futures on the first failure or an interruption.
 */
package com.e1c.core.concurrent;

import com.e1c.base.BoxedValue;
import com.e1c.base.concurrent.ICancellationHandle;
import com.e1c.base.concurrent.ITaskName;
import com.e1c.base.concurrent.ITaskProgress;
import com.e1c.base.concurrent.TaskResult;
import com.e1c.base.exception.UncheckedError;
import com.e1c.base.funcs.Supplier;
import com.e1c.base.time.Duration;
import com.e1c.core.collection.LineList;
import com.e1c.core.exception.ErrorTools;
import com.e1c.core.text.Str;
import com.e1c.meta.Experimental;
import com.e1c.meta.Nullable;
import com.e1c.meta.OnlyUnits;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class FutureTools
{
   public static <TResult> Callable<TResult> convertToCancellableTask(
      Supplier<ICancellationHandle> handle,
      Callable<TResult> task)
   {
      return new Callable<>()
      {
         @Override public TResult call() throws Exception
         {
            // handle.get() may block until the future is known (see Units). The handle stays
            // installed for the task's run and the thread's previous one is put back in finally,
            // so a worker thread does not carry it on and a submitting thread that ran the task
            // keeps its own.
            var previous = ThreadTools.getCancellationHandle();
            ThreadTools.setCancellationHandle(handle.get());
            try
            {
               return task.call();
            }
            finally
            {
               ThreadTools.setCancellationHandle(previous);
            }
         }
      };
   }

   /**
    * Адаптирует задачу к интерфейсу, где можно передавать запрос на отмену операции.
    * @return Задача отмены.
    */
   public static ICancellationHandle toCancellationHandle(Future future)
   {
      // A future that already is a handle is returned as is. Otherwise it is adapted: cancel does
      // not interrupt a running task, and a cancel request mirrors isCancelled.
      if(future instanceof ICancellationHandle)
         return (ICancellationHandle)future;

      return new ICancellationHandle() {
         public void cancel() { future.cancel(false); }
         @Override public boolean isCancelRequested() { return future.isCancelled(); }
      };
   }

   public static void cancelFutures(List<? extends Future> futures)
   {
      for(Future<?> future : futures)
      {
         // Finished futures are skipped. cancel(false) stops unstarted tasks and marks running
         // ones cancelled without interrupting them.
         if(!future.isDone())
            future.cancel(false);
      }
   }

   public static void cancelFutures(Set<? extends Future> futures)
   {
      for(Future<?> future : futures)
      {
         if(!future.isDone())
            future.cancel(false);
      }
   }

   /**
    * Выполняет все задачи и возвращает результат их завершения в том
    * порядке, когда они были завершены.
    * 
    * @param executor Исполнитель задач.
    * @param tasks Задачи на исполнение.
    * @return Результат исполнения задачи в том порядке, как они были
    *    завершены. Список не возвращается пока все задачи не будут
    *    завершены или пока одна из них не выбросит ошибкуs.
    */
   @Experimental
   public static <TResult> List<TaskResult<TResult>> getInOrderToCompletion(
      ExecutorService executor,
      List<Callable<TResult>> tasks)
      throws InterruptedException
   {
      CompletionService<TResult> completionService =
         new ExecutorCompletionService<>(executor);

      Map<Future<TResult>, Callable<TResult>> futures = new HashMap<>();

      for(var task : tasks)
      {
         // The future exists only after submit, yet the task may start before submit returns. The
         // box therefore starts empty, and the task's supplier waits on it until
         // initCancellationHandleRef fills it.
         var handleRef = BoxedValue.of((ICancellationHandle)null);
         Supplier<ICancellationHandle> cancellation = Units.makeCancellationHandleSupplier(handleRef);
         Callable<TResult> cancellableTask = convertToCancellableTask(cancellation, task);
         Future<TResult> future = completionService.submit(cancellableTask); // при отмене фьючи выпоняется исключение
         Units.initCancellationHandleRef(handleRef, toCancellationHandle(future));

         // The future is mapped to the caller's original task, not the wrapper, so each TaskResult
         // reports the caller's Callable.
         futures.put(future, task);
      }

      List<TaskResult<TResult>> results = new LineList<>();
      try
      {
         // The loop ends when every task has reported or at the first failure. In that case the
         // list holds, in completion order, only the results seen so far, including the failed
         // one.
         while(results.size() < tasks.size())
         {
            Future<TResult> f = completionService.take();
            Callable<TResult> task = futures.get(f);
            TaskResult<TResult> result = getTaskResult(f, task);
            results.add(result);

            if(result.exception != null)
            {
               cancelFutures(futures.keySet());
               break;
            }
         }

         return results;
      }
      catch(InterruptedException ex)
      {
         // An interruption while waiting cancels every pending future before it is rethrown.
         cancelFutures(futures.keySet());
         throw ex;
      }
   }


   public static <TResult> List<TaskResult<TResult>> executeAll(
      ExecutorService executor,
      Callable<TResult>... tasks)
      throws InterruptedException
   {
      return executeAll(executor, Arrays.asList(tasks));
   }

   /**
    * Выполняет все переданные задачи, возвращая {@link TaskResult результат} их
    * выполнения в виде списка. В список попадают задачи, которые не могли
    * выполниться из-за ошибки с указателем на обработанную ошибку.
    * 
    * @param executor Исполнитель задач.
    * @param tasks Задачи на выполнение.
    * @return Если передана пустой список задач, то возвращается пустой список.
    *    <br><br>Иначе список содержит результат выполнения всех задач, которые не были
    *    выполнены при ошибке.
    * @throws InterruptedException Интерпретируется как отмена текущей операции и
    *    пробрасывается дальше.
    */
   public static <TResult> List<TaskResult<TResult>> executeAll(
      ExecutorService executor,
      Collection<? extends Callable<TResult>> tasks)
      throws InterruptedException
   {
      List<TaskResult<TResult>> results = new ArrayList<>(tasks.size());

      Iterator<? extends Callable<TResult>> tasksIter = tasks.iterator();
      // invokeAll returns only after all tasks finish, with futures in the iterator order of the
      // collection. This lets the loop pair each future with its task.
      List<Future<TResult>> futures = executor.invokeAll(tasks); 
      for(Future<TResult> future : futures)
      {
         Callable<TResult> task = null;
         if(tasksIter.hasNext())
            task = tasksIter.next(); // элементы следуют по порядку, что дает возможность итерировать обоими спсиками одновременно

         TaskResult<TResult> taskResult = getTaskResult(future, task); 
         results.add(taskResult);
      }

      return results;
   }

   /**
    * Task failures never escape from here. Any Exception from getValue, including timeout,
    * cancellation and interruption, is stored in the TaskResult with a null result.
    */
   public static <TResult> TaskResult<TResult> getTaskResult(
      Future<TResult> future,
      Callable<TResult> task)
   {
      TaskResult<TResult> taskResult;
      try 
      {
         TResult result = getValue(future, task);
         taskResult = new TaskResult<>(task, null, result);
      }
      catch(Exception ex)
      {
         taskResult = new TaskResult<>(task, ex, null); 
      }
      return taskResult;
   }

   public static TimeoutException createTimeoutException(
      @Nullable String msg,
      long timeoutMillis,
      Callable taskInfo)
   {
      // Without ITaskName the message shows empty quotes for the name.
      var taskName = (taskInfo instanceof ITaskName)
         ? ((ITaskName)taskInfo).getTaskName()
         : "";

      List<String> strList = new LineList<>();

      if(msg != null && !msg.isEmpty())
         strList.add(msg);

      // Example text: "The task 'load' is timed out; Wait time is ...; Completion percentage is
      // 40%; Work time is ...;".
      strList.add(String.format("The task '%s' is timed out;", taskName));
      if(timeoutMillis > 0)
      {
         final Duration timeSpan = Duration.ofMillis(timeoutMillis);
         strList.add(String.format("Wait time is %s;", timeSpan.toString()));
      }

      if(taskInfo instanceof ITaskProgress)
      {
         final var progress = (ITaskProgress)taskInfo;
         long taskTimeout = progress.timeoutMillis();

         strList.add(String.format("Completion percentage is %s%%;", progress.progress()));
         final var workTime = Duration.ofMillis(progress.passedMillis());
         strList.add(String.format("Work time is %s;", workTime.toString()));

         // Non-positive values and Long.MAX_VALUE mean no estimate, so that part is left out.
         if(taskTimeout > 0 && taskTimeout != Long.MAX_VALUE)
         {
            strList.add(String.format(
               "Task time estimation is %s.",
               Duration.ofMillis(taskTimeout).toString()));
         }
         
      }

      return new TimeoutException(Str.join(" ", strList).toString());
   }

   public static <TResult> TResult getValue(
      Future<TResult> future,
      @Nullable Callable<TResult> taskInfo)
      throws Exception
   {
      long timeoutMillis = 0;
      if(taskInfo instanceof ITaskProgress)
      {
         final var progress = (ITaskProgress)taskInfo;
         timeoutMillis = progress.timeoutMillis();

         // The wait is the task's limit minus the time it has already run: with a limit of 5000
         // and 4200 passed, the wait is 800 ms. If the passed time reaches the limit, the wait is
         // kept at 1 ms, so an unfinished task times out instead of being waited for without a
         // limit.
         if(timeoutMillis > 0 && timeoutMillis != Long.MAX_VALUE)
            timeoutMillis = Math.max(1, timeoutMillis - progress.passedMillis());
      }

      return getValue(future, timeoutMillis, taskInfo);
   }

   public static <TResult> TResult getValue(
      Future<TResult> future,
      long timeoutMillis,
      @Nullable Callable<TResult> taskInfo)
      throws Exception
   {
      try
      {
         // Zero or below and Long.MAX_VALUE mean an unlimited wait. A finished future is read
         // directly, so a spent budget cannot turn a ready result into a timeout.
         if(timeoutMillis <= 0 || timeoutMillis == Long.MAX_VALUE)
            return future.get();
         else if(future.isDone())
            return future.get();
         else
            return future.get(timeoutMillis, TimeUnit.MILLISECONDS);
      }
      catch(TimeoutException te)
      {
         // The original message, when ErrorTools does not report it empty, is placed in front of
         // the generated details.
         if(ErrorTools.isEmpty(te))
            throw createTimeoutException(null, timeoutMillis, taskInfo);
         else
            throw createTimeoutException(te.getMessage(), timeoutMillis, taskInfo);
      }
      catch(InterruptedException | CancellationException ex)
      {
         // Interruption and cancellation pass through unchanged. Because CancellationException is
         // a RuntimeException, this clause must come before the next one, or it would be unwrapped
         // there.
         throw ex;
      }
      catch(ExecutionException | RuntimeException ex)
      {
         // ExecutionException and other runtime exceptions are unwrapped by UncheckedError and
         // rethrown as an Exception.
         throw UncheckedError.castToException(UncheckedError.unwrapError(ex));   
      }
   }


   @OnlyUnits
   static class Units {
      /**
       * The supplier returns the handle at once if it is set; otherwise it waits on the box's
       * monitor until initCancellationHandleRef notifies it. On the thread that made it, which
       * runs the task inside submit when the executor runs tasks in the caller, it returns null
       * instead, as the handle is set only after submit returns.
       */
      public static Supplier<ICancellationHandle> makeCancellationHandleSupplier(
         BoxedValue<ICancellationHandle> handleRef)
      {
         Thread submitter = Thread.currentThread();
         return () ->
         {
            try
            {
               synchronized(handleRef)
               {
                  if(handleRef.value != null || Thread.currentThread() == submitter)
                     return handleRef.value;
   
                  handleRef.wait();
                  return handleRef.value;
               }
            }
            catch(InterruptedException ex)
            {
               // пробрасывает исключение без обертки
               throw sneakyThrow(ex);
            }
         };
      }

      public static void initCancellationHandleRef(
         BoxedValue<ICancellationHandle> handleRef,
         ICancellationHandle handle)
      {
         // This uses the same monitor as the supplier, so notifyAll wakes the task thread waiting
         // for its handle.
         synchronized(handleRef)
         {
            handleRef.value = handle;
            handleRef.notifyAll();
         }
      }

      /**
       * The erased generic cast lets a checked InterruptedException leave the lambda unwrapped.
       */
      @SuppressWarnings("unchecked")
      private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
      {
         throw (T)thrown;
      }
   }
}
