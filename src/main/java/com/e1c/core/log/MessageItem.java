/*
 * Appends the record's message, filled in with its parameters.
 */
package com.e1c.core.log;

import com.e1c.base.log.ILogItem;

import java.io.IOException;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

public class MessageItem implements ILogItem {

	public static final MessageItem Instance = new MessageItem();

	/**
	 * Instance shares this one SimpleFormatter; only formatMessage is used, which localizes the
	 * message through the record's resource bundle and fills {0}-style parameters.
	 */
	protected final Formatter formatter = new SimpleFormatter();

	@Override
	public void append(Appendable buffer, LogRecord record) throws IOException {
		buffer.append(formatter.formatMessage(record));
	}
}
