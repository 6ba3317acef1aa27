/*
 * A small logging surface: messages by level, built only when they are written.
 */
package com.e1c.base.log;

import java.util.function.Supplier;

public interface ILightLog {
	ILightLog trace(Supplier<String> msg);

	ILightLog info(Supplier<String> msg);

	ILightLog info(String msg);

	ILightLog warn(Supplier<String> msg);

	ILightLog warn(String msg);

	ILightLog error(Supplier<String> msg);

	ILightLog error(String msg);

	ILightLog error(Throwable er);

	ILightLog error(String msg, Throwable er);

	String getName();
}
