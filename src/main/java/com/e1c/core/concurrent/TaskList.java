/*
 * Keeps task futures in a list guarded by one read-write lock. Counting, scanning for finished
 * tasks and iterating take the read lock, while adding, compacting and closing take the write
 * lock. Compaction removes finished tasks that a predicate selects and closes them, keeping the
 * survivors in their original order. Closing a task closes the `result` of its task result first,
 * then the task itself. close empties the list under the lock and closes the removed tasks after
 * releasing it.
 */
package com.e1c.core.concurrent;

import com.e1c.base.collection.ILineList;
import com.e1c.base.concurrent.IReadWriteLock;
import com.e1c.base.concurrent.ITaskFuture;
import com.e1c.base.concurrent.ITaskList;
import com.e1c.base.exception.UncheckedError;
import com.e1c.base.funcs.Act1;
import com.e1c.base.funcs.Predicate;
import com.e1c.core.Close;
import com.e1c.core.collection.LineList;
import com.e1c.meta.Idempotent;
import com.e1c.meta.Nullable;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;

/**
 * Потокобезопасный список задач, из которого можно убирать завершённые задачи.
 */
public class TaskList implements ITaskList, Closeable {
	protected final IReadWriteLock readWriteLock;
	protected final ILineList<ITaskFuture> list;
	protected volatile int hashCode = 0;
	
	public TaskList() {
		this(new LineList(), new ReadWriteLocker());
	}
	
	/**
	 * The list and lock come from the caller and are shared by every method, so a subclass can
	 * supply its own implementations of both.
	 */
	protected TaskList(ILineList<ITaskFuture> list, IReadWriteLock readWriteLock) {
		this.list = list;
		this.readWriteLock = readWriteLock;
	}
	
	@Override
	public void addTask(ITaskFuture<?> task) {
		readWriteLock.writeLock().lock();
		try {
			list.add(task);
			
		} finally {
			readWriteLock.writeLock().unlock();
		}
	}
	
	public int countTasks() {
		readWriteLock.readLock().lock();
		try {
			return list.size();
			
		} finally {
			readWriteLock.readLock().unlock();
		}
	}
	
	public boolean hasCompletedTasks() {
		readWriteLock.readLock().lock();
		try {
			// A null entry counts as finished here, because isDone treats null as done.
			return findFirstCompletedTask() >= 0;
			
		} finally {
			readWriteLock.readLock().unlock();
		}
	}
	
	public void forAll(Act1<ITaskFuture<?>> next) {
		readWriteLock.readLock().lock();
		try {
			// The callback runs while the read lock is held, so it must not call addTask,
			// compaction or close on this list, which need the write lock.
			for (ITaskFuture<?> t : list) {
				next.accept(t);
			}
			
		} catch(Exception e) {
			throw UncheckedError.wrapError(e);
			
		} finally {
			readWriteLock.readLock().unlock();
		}
	}
	
	protected void closeTask(@Nullable ITaskFuture task) {
		// The result value is closed before the future that holds it.
		Close.closeOne(task.getResult().result);
		Close.closeOne(task);
	}
	
	public void compaction(Predicate<ITaskFuture<?>> remove) {
		readWriteLock.writeLock().lock();
		try {
			// Entries before the first finished one stay where they are, so the scan starts there.
			// For example, [A running, B done, C running, D done] with a predicate that accepts
			// everything gives iFree = 1.
			int iFree = findFirstCompletedTask();
			if (iFree < 0) {
				return; // Нет завершённых.
			}
			
			for (int iRead = iFree; iRead < list.size(); ++iRead) {
				ITaskFuture task = list.get(iRead);
				// A finished task that the predicate rejects is kept, just like a running one.
				if (isDone(task) && remove.test(task)) {
					closeTask(task); // Удаляемый таск.
					continue;
				}
				
				// Оставляем таск, сдвигая его к началу списка.
				list.set(iRead, null);
				list.set(iFree, task);
				++iFree;
			}
			
			// Удаляем все элементы, кроме элементов от 0 до iFree;
			// оставленные таски выстроились в начале списка.
			list.shrinkTo(iFree);
			
		} catch (Exception e) {
			throw UncheckedError.wrapError(e);
			
		} finally {
			readWriteLock.writeLock().unlock();
		}
	}
	
	/**
	 * Callers hold the lock. The method returns the index of the first finished or null entry, or
	 * -1 when there is none.
	 */
	protected int findFirstCompletedTask() {
		for (int i = 0; i < list.size(); ++i) {
			ITaskFuture task = list.get(i);
			if (isDone(task)) {
				return i;
			}
		}
		
		return -1; // Не найден завершённый таск.
	}
	
	protected boolean isDone(ITaskFuture task) {
		if (task == null) {
			return true;
		}
		return task.isDone();
	}
	
	@Idempotent
	@Override
	public void close() {
		List<ITaskFuture> copy = null;
		
		readWriteLock.writeLock().lock();
		try {
			// An empty list, whether already closed or never filled, makes a repeated call do
			// nothing.
			if (list.size() == 0) {
				return; // Уже закрылись.
			}
			
			// The tasks are copied and the list cleared under the lock, and they are closed
			// afterwards so that closing them does not block other callers of the list.
			copy = new ArrayList(list);
			list.clear();
			
		} finally {
			readWriteLock.writeLock().unlock();
		}
		
		for (ITaskFuture task : copy) {
			closeTask(task);
		}
	}
}
