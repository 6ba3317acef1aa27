/*
 * Appends a fixed separator text.
 */
package com.e1c.core.log;

import com.e1c.base.log.ILogItem;

import java.io.IOException;
import java.util.logging.LogRecord;

public class SeparatorItem implements ILogItem {

	public static final SeparatorItem OneSpace = new SeparatorItem(" ");
	/**
	 * NewLine uses the platform line separator read once at class load, e.g. "\r\n" on Windows.
	 */
	public static final SeparatorItem NewLine = new SeparatorItem(System.lineSeparator());

	protected final String separator;

	public SeparatorItem(String separator) {
		this.separator = separator;
	}

	@Override
	public void append(Appendable buffer, LogRecord record) throws IOException {
		// The record is ignored, so every record gets the same text.
		buffer.append(separator);
	}
}
