/*
 * One part of a formatted log line, appended from the record.
 */
package com.e1c.base.log;

import java.io.IOException;
import java.util.logging.LogRecord;

public interface ILogItem {
	void append(Appendable buffer, LogRecord record) throws IOException;
}
