/*
 * The futures of submitted tasks, kept until they are compacted away.
 */
package com.e1c.base.concurrent;

import com.e1c.base.funcs.Act1;
import com.e1c.base.funcs.Predicate;

public interface ITaskList {
	void addTask(ITaskFuture<?> task);

	int countTasks();

	boolean hasCompletedTasks();

	void forAll(Act1<ITaskFuture<?>> next);

	/** Removes the tasks for which remove answers true. */
	void compaction(Predicate<ITaskFuture<?>> remove);
}
