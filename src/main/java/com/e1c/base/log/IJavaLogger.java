/*
 * Gives the java.util.logging logger behind a log.
 */
package com.e1c.base.log;

import java.util.logging.Logger;

public interface IJavaLogger {
	Logger getJavaLogger();
}
