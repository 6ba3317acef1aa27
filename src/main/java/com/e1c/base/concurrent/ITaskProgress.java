/*
 * How far a task has got: percent done, time spent and its time limit (0 or Long.MAX_VALUE for
 * none).
 */
package com.e1c.base.concurrent;

public interface ITaskProgress {
	int progress();

	long passedMillis();

	long timeoutMillis();
}
