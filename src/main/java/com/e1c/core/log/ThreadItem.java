/*
 * Appends the id of the thread that logged the record, as text made by the given function.
 */
package com.e1c.core.log;

import com.e1c.base.log.ILogItem;

import java.io.IOException;
import java.util.function.Function;
import java.util.logging.LogRecord;

public class ThreadItem implements ILogItem {

	public static final ThreadItem Default = new ThreadItem(String::valueOf);

	protected final Function<Integer, String> threadInfo;

	public ThreadItem(Function<Integer, String> threadInfo) {
		this.threadInfo = threadInfo;
	}

	@Override
	public void append(Appendable buffer, LogRecord record) throws IOException {
		buffer.append(threadInfo.apply(record.getThreadID()));
	}
}
