/*
 * Appends the record's level name.
 */
package com.e1c.core.log;

import com.e1c.base.log.ILogItem;

import java.io.IOException;
import java.util.logging.LogRecord;

public class LevelItem implements ILogItem {

	public static final LevelItem Instance = new LevelItem();

	@Override
	public void append(Appendable buffer, LogRecord record) throws IOException {
		// Writes the level's non-localized name, such as "INFO" or "SEVERE", without padding, so
		// entries of different levels differ in width.
		buffer.append(record.getLevel().getName());
	}
}
