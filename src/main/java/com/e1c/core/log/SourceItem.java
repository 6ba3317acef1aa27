/*
 * Appends the class and method that logged the record, or the logger name when they are unknown.
 */
package com.e1c.core.log;

import com.e1c.base.log.ILogItem;

import java.io.IOException;
import java.util.logging.LogRecord;

public class SourceItem implements ILogItem {

	public static final SourceItem Instance = new SourceItem();

	@Override
	public void append(Appendable buffer, LogRecord record) throws IOException {
		if (record.getSourceClassName() == null) {
			buffer.append(record.getLoggerName());
			return;
		}
		buffer.append(record.getSourceClassName());
		if (record.getSourceMethodName() != null)
			buffer.append('.').append(record.getSourceMethodName());
	}
}
