/*
 * Gives the list of the tasks submitted so far.
 */
package com.e1c.base.concurrent;

public interface IHaveTaskList {
	ITaskList getTasks();
}
