/*
 * One throwable slot per thread; set returns its argument so it can be used in an expression, and
 * has compares by identity.
 */
package com.e1c.core.exception;

/** Keeps the last logged exception of the current thread */
public class LoggedException
{
	private static final ThreadLocal<Throwable> loggedException = new ThreadLocal<>();
	
	public static <T extends Throwable> T set(T ex)
	{
		loggedException.set(ex);
		return ex;
	}
	
	public static Throwable get() {
		return loggedException.get();
	}
	
	public static boolean has(Throwable ex) {
		return loggedException.get() == ex;
	}
}
