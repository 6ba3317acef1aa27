/*
 * A stateless log item that appends the record's time, taken from its milliseconds, in the short
 * form from DateFormat_Iso8601.logShort(); Default is the shared instance.
 */
package com.e1c.core.log;

import com.e1c.base.log.ILogItem;
import com.e1c.core.time.DateFormat_Iso8601;
import com.e1c.meta.Stateless;

import java.io.IOException;
import java.util.Date;
import java.util.logging.LogRecord;

@Stateless
public class DateItem implements ILogItem {

	public static final DateItem Default = new DateItem();

	@Override
	public void append(Appendable buffer, LogRecord record) throws IOException {
		buffer.append(
			DateFormat_Iso8601.logShort()
				.format(new Date(record.getMillis()))
		);
	}
	
}
