/*
 * Gives the monitor a task writes to.
 */
package com.e1c.base.concurrent;

public interface IHaveTaskMonitor {
	ITaskMonitor getTaskMonitor();
}
