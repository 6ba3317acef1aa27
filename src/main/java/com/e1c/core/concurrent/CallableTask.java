/*
 * Serves as a base for tasks that record their own progress, timing and outcome while running.
 * call() wraps the subclass's task(): it resets progress and timestamps and marks the task
 * started. On success it sets progress to 100 and marks it done; on any Throwable it marks it
 * interrupted, passes the error to viewException and rethrows. The monitor is built lazily on the
 * first getTaskMonitor call, through a supplier chosen by the constructor.
 */
package com.e1c.core.concurrent;

import com.e1c.base.concurrent.IHaveTaskMonitor;
import com.e1c.base.concurrent.ITask;
import com.e1c.base.concurrent.ITaskMonitor;
import com.e1c.base.concurrent.ITaskProgress;
import com.e1c.base.funcs.Supplier;
import com.e1c.core.Lazy;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Базовый класс реализации задачи.
 * @param <TResult> Результат выполнения задачи.
 */
public abstract class CallableTask<TResult> 
   implements IHaveTaskMonitor, ITaskProgress, ITask<TResult>, Callable<TResult>
{
//region Fields
   
   /**
    * Lazy-инициализируемых монитора задачи.
    */
   protected final Lazy<ITaskMonitor> monitor;

   /**
    * Имя задачи.
    */
   protected final String taskName;

   /**
    * Процент выполнения задачи. Значение в диапазоне <b>0..100</b>.
    */
   protected final AtomicInteger progress = new AtomicInteger(0);

   /**
    * Время начала выполнения задачи, указанное в милисекундах от
    * начала эпохи {@link System#currentTimeMillis()}.
    */
   protected final AtomicLong startMillis = new AtomicLong(0);

   /**
    * Время окончания выполнения задачи, указанное в милисекундах от
    * начала эпохи {@link System#currentTimeMillis()}.
    */
   protected final AtomicLong finishMillis = new AtomicLong(0);

   /**
    * Текущее состояние задачи.
    */
   protected volatile int state = 0;

//endregion


//region Constants
   /**
    * Запущенное выполнение задачи.
    */
   protected static final int
      TASK_STATE_STARTED = 1;

   /**
    * Успешно законченное выполнение задачи.
    */
   protected static final int
      TASK_STATE_DONE = 2;
   
   /**
    * Прерванное выполнение задачи.
    */
   protected static final int
      TASK_STATE_INTERRUPTED = 4;
//endregion


//region Initialization

   /**
    * Конструктор задачи, который предоставляет запись по умолчанию.
    */
   public CallableTask()
   {
      // The default name and zero monitor lines select the stub monitor.
      this("Unknown task", 0); 
   }

   public CallableTask(String taskName)
   {
      this(taskName, 0);
   }

   public CallableTask(String taskName, Supplier<ITaskMonitor> createMonitor)
   {
      // Only the name is checked here; createMonitor is handed to Lazy as given.
      if(taskName == null)
         throw new NullPointerException();

      this.taskName = taskName;
      this.monitor = new Lazy<>(createMonitor);
   }

   /**
    * Конструктор, который задает параметры монитора задачи.
    * @param maxMonitorLines Максимальное количество строк в мониторе задачи.
    *    Если значение меньше или равно нулю, то создается мок для монитора,
    *    который не содержит никакой информации.
    */
   public CallableTask(String taskName, int maxMonitorLines)
   {
      // Zero or fewer lines selects TaskMonitorStub, otherwise TaskMonitorLikeMap with that bound.
      // Either one is created only when the monitor is first requested.
      this(taskName,
         (maxMonitorLines <= 0)
            ? TaskMonitorStub::new
            : () -> new TaskMonitorLikeMap(maxMonitorLines));
   }

//endregion


//region Methods

   public boolean interrupted()
   {
      // state is assigned one constant at a time but tested as a bit mask. INTERRUPTED means
      // task() threw, not that the thread was interrupted.
      return (state & TASK_STATE_INTERRUPTED) == TASK_STATE_INTERRUPTED;
   }

   /** Возвращает степень заверешенности задачи в диапазоне от 0 до 100%. */
   @Override
   public int progress()
   {
      return progress.get();
   }

   public long startMillis()
   {
      return startMillis.get();
   }

   public long finishMillis()
   {
      return finishMillis.get();
   }

   /**
    * Возвращает время выполнения задачи в милисекундах.
    */
   @Override
   public long passedMillis()
   {
      // The state is copied once so both checks below see the same value.
      var s = state; // one atomic read

      // While running, elapsed time runs up to now; otherwise it is finish minus start, and 0
      // before the first call. Math.max keeps a wall-clock step backwards from giving a negative
      // span.
      if((s & TASK_STATE_STARTED) == TASK_STATE_STARTED)
         return System.currentTimeMillis() - startMillis.get();

      var delta = finishMillis.get() - startMillis.get();
      return Math.max(delta, 0);
   }

   /** {@inheritDoc} */
   @Override
   public long timeoutMillis()
   {
      // Zero tells FutureTools.getValue that the task has no time limit, so it waits without a
      // timeout.
      return 0;
   }

   /**
    * Метод, который выполняет задачу.
    * 
    * @return Результат выполнения задачи.
    * @throws Exception Но любое фатальное исключение, которое будет переброшено
    *    исключение Throwable и оно попадет на вывод в {@link #call()}.
    */
   public abstract TResult task() throws Exception;

   /**
    * В дочерних классах предназначен для вывода информации об ошибке. В этом методе называть
    * базовый метод не нужно. Он пуст и не выполняет действий.
    * 
    * @param ex Исключение.
    */
   protected void viewException(Throwable ex) { }

   /**
    * Выполняемая задача в отдельном потоке.
    * 
    * @return Если не произошло ошибки, то возвращается результат выполнения задачи.
    * @throws Exception Выбрасывает исключениесли оно произошло.
    */
   @Override
   public TResult call() throws Exception
   {
      this.progress.set(0);
      this.startMillis.set(System.currentTimeMillis());
      // Setting finish equal to start makes passedMillis return 0, rather than mixing this start
      // with a previous run's finish, before the state switches to started.
      this.finishMillis.set(this.startMillis.get());
      // The timestamps are written before this volatile write, so a reader that sees STARTED also
      // sees the new start time.
      this.state = TASK_STATE_STARTED;
      try
      {
         TResult result = this.task();
         this.progress.set(100);
         this.finishMillis.set(System.currentTimeMillis());
         this.state = TASK_STATE_DONE;
         return result;
      }
      catch(Throwable t)
      {
         this.finishMillis.set(System.currentTimeMillis());
         this.state = TASK_STATE_INTERRUPTED;
         // viewException runs on the executing thread before the rethrow; if it throws, its
         // exception replaces the original.
         this.viewException(t);
         // Rethrowing a caught Throwable compiles under "throws Exception" because t is
         // effectively final and task() declares only Exception.
         throw t;
      }
   }

//endregion


//region Properties

   public String getTaskName()
   {
      return this.taskName;
   }

   @Override
   public String toString()
   {
      return this.getTaskName();
   }

   public Callable<TResult> getTask()
   {
      // The task is already a Callable, so it returns itself.
      return this;
   }

   public ITaskMonitor getTaskMonitor()
   {
      // The first call creates the monitor through the supplier given to the constructor.
      return this.monitor.get();
   }

//endregion
}
