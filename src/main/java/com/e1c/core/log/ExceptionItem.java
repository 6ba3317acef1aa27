/*
 * Appends the record's exception as text, with its causes and stack, on the lines after the
 * message; then ends the record with a line separator, also when it has no exception.
 */
package com.e1c.core.log;

import com.e1c.base.log.ILogItem;
import com.e1c.core.exception.ExceptionToText;

import java.io.IOException;
import java.util.logging.LogRecord;

public class ExceptionItem implements ILogItem {

	public static final ExceptionItem Instance = new ExceptionItem();

	@Override
	public void append(Appendable buffer, LogRecord record) throws IOException {
		if (record.getThrown() != null)
			new ExceptionToText().append(record.getThrown(), buffer.append(System.lineSeparator()));
		buffer.append(System.lineSeparator());
	}
}
