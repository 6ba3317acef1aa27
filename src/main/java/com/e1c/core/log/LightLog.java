/*
 * Adapter forwarding ILightLog calls to a java.util.logging Logger: trace goes to FINEST, warn to
 * WARNING and error to SEVERE. Each call returns this for chaining.
 */
package com.e1c.core.log;

import com.e1c.base.log.IJavaLogger;
import com.e1c.base.log.ILightLog;
import com.e1c.core.exception.ErrorTools;
import com.e1c.core.text.Str;
import com.e1c.meta.Nullable;

import java.util.Objects;
import java.util.function.Supplier;
import java.util.logging.Logger;

public class LightLog implements ILightLog, IJavaLogger {
	
	protected Logger log;
	
	public LightLog(Logger log) {
		this.log = Objects.requireNonNull(log);
	}
	
	public static LightLog of(Logger log) {
		return new LightLog(log);
	}
	
	public String buildMsg(Object...items) {
		return Str.concat(items);
	}
	
	public ILightLog trace(Supplier<String> msgSupplier) {
		// The supplier variants leave message building to the Logger, which calls the supplier
		// only when the matching level is enabled.
		log.finest(msgSupplier);
		return this;
	}
	
	public ILightLog info(Supplier<String> msgSupplier) {
		log.info(msgSupplier);
		return this;
	}
	
	public ILightLog info(String msg) {
		log.info(msg);
		return this;
	}
	
	public ILightLog warn(Supplier<String> msgSupplier) {
		log.warning(msgSupplier);
		return this;
	}
	
	public ILightLog warn(String msg) {
		log.warning(msg);
		return this;
	}
	
	public ILightLog error(Supplier<String> msgSupplier) {
		log.severe(msgSupplier);
		return this;
	}
	
	public ILightLog error(String msg) {
		log.severe(msg);
		return this;
	}
	
	public ILightLog error(Throwable er) {
		return this.error(null, er);
	}
	
	public ILightLog error(@Nullable String msg, @Nullable Throwable er) {
		// The text is built inside the supplier, so exception details are made only when SEVERE is
		// logged. A null message or exception counts as empty text, with Str.spaceBetween
		// supplying what goes between them.
		log.severe(() -> {
			String details = (er == null) ? "" : ErrorTools.makeDetailedText(er);
			String message = (msg == null) ? "" : msg;
			return buildMsg(message, Str.spaceBetween(message, details), details);
		});
		return this;
	}
	
	public String getName() {
		return log.getName();
	}
	
	@Override
	public String toString() {
		return log.getName();
	}
	
	public Logger getJavaLogger() {
		return log;
	}

	
}
