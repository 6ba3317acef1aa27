/*
 * Makes the library's default log formatter: a CombinedFormatter with its default items.
 */
package com.e1c.core.log;

import java.util.function.Supplier;
import java.util.logging.Formatter;

public final class DefaultFormatter implements Supplier<Formatter> {

	public static final DefaultFormatter Instance = new DefaultFormatter();

	@Override
	public Formatter get() {
		return new CombinedFormatter();
	}
}
