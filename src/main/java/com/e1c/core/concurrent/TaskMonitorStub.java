/*
 * A task monitor that keeps nothing: each line is dropped and -1 is its index.
 */
package com.e1c.core.concurrent;

import com.e1c.base.concurrent.ITaskMonitor;

import java.util.function.Supplier;

public class TaskMonitorStub implements ITaskMonitor {
	@Override
	public long writeLine(Supplier<String> line) {
		return -1;
	}
}
