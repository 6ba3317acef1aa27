/*
 * Supplies the current system time as a new DateTime.
 */
package com.e1c.core.time;

import com.e1c.base.time.IDateTime;
import com.e1c.base.time.IDateTimeProvider;

public final class DateTimeProvider implements IDateTimeProvider {
	@Override
	public IDateTime currentTime() {
		return DateTime.now();
	}
}
