/*
 * Collects the text lines a task writes about its work.
 */
package com.e1c.base.concurrent;

import java.util.function.Supplier;

public interface ITaskMonitor {
	/** Writes one line and returns its index. */
	long writeLine(Supplier<String> line);
}
