/*
 * A log call at a level chosen beforehand; the message is built only if it is written.
 */
package com.e1c.base.log;

import java.util.function.Supplier;

@FunctionalInterface
public interface ILogFunc {
	void log(Supplier<String> msg);
}
