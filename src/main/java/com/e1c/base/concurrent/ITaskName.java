/*
 * Something that has a task name to show in thread names and messages.
 */
package com.e1c.base.concurrent;

public interface ITaskName {
	String getTaskName();
}
