/*
 * A java.util.logging formatter that builds each line by letting every ILogItem in its list append
 * to one StringBuilder, in list order. The no-argument constructor lays out level, date, thread,
 * ": ", message and exception, with single spaces between them.
 */
package com.e1c.core.log;

import com.e1c.base.collection.IReadList;
import com.e1c.base.exception.UncheckedError;
import com.e1c.base.log.ILogItem;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Objects;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

public class CombinedFormatter extends Formatter {

	protected final IReadList<ILogItem> items;
	
	public CombinedFormatter() {
		this(LogItemsBuilder.of()
			.level().oneSpace().date().oneSpace().thread().oneSpace(": ").message().oneSpace().exception()
		);
	}
	
	public CombinedFormatter(IReadList<ILogItem> items) {
		// The list is kept as given, not copied, and is what getLogItems returns.
		this.items = Objects.requireNonNull(items);
	}
	
	public IReadList<ILogItem> getLogItems() {
		return items;
	}
	
	@Override
	public String format(LogRecord record) {
		StringBuilder sb = new StringBuilder();
		
		Enumeration<ILogItem> en = items.getEnumeration();
		while (en.hasMoreElements()) {
			try {
				ILogItem item = en.nextElement();
				item.append(sb, record);
			} catch (IOException e) {
				UncheckedError.wrapError(e);
			}
		}
		
		return sb.toString();
	}
	
}
