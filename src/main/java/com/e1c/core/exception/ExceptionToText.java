/*
 * Renders a throwable as indented multi-line text: its simple class name and message, then its
 * causes, its suppressed throwables and its stack trace. Each section has a labelled heading and
 * sits one indent level deeper. One recursive append shares a single TextIndent across the whole
 * tree, so each increment is paired with a decrement. The fluent setters choose the cause depth,
 * which sections appear and the indent, and return this for chaining.
 */
package com.e1c.core.exception;

import com.e1c.base.exception.AggregateException;
import com.e1c.base.exception.UncheckedError;
import com.e1c.core.text.Str;
import com.e1c.core.text.TextIndent;

import java.io.IOException;

public class ExceptionToText
{
	protected boolean printStackTrace = true;
	protected boolean printSuppressed = true;
	/**
	 * Causes are followed while the depth is below this value: 0 prints no cause, and the default
	 * prints the whole chain.
	 */
	protected int printCauses = Integer.MAX_VALUE;
	protected int startIndent = 0;
	protected String oneIndent = "  ";
	
	public String toString(Throwable ex)
	{
		return append(ex, new StringBuilder()).toString();
	}
	
	public StringBuilder toBuilder(Throwable ex)
	{
		// The cast holds because append returns the StringBuilder it was given.
		return (StringBuilder)append(ex, new StringBuilder());
	}
	
	public Appendable append(Throwable ex, Appendable output)
	{
		return append(ex, output, new TextIndent(oneIndent, startIndent), 0);
	}
	
	public Appendable append(Throwable ex, Appendable output, TextIndent indent)
	{
		return append(ex, output, indent, 0);
	}
	
	protected Appendable append(Throwable ex, Appendable output, TextIndent indent, int deep)
	{
		if (ex instanceof Exception) ex = UncheckedError.unwrapError(ex);
		
		try
		{
			output.append(indent.get());
			output.append(ex.getClass().getSimpleName());
			String m = ex.getMessage();
			if (m != null) {
				output.append(": ");
				output.append(m);
			}
			
			// deep is 0 for the top throwable, and both causes and suppressed entries are rendered
			// at deep + 1.
			if (ex.getCause() != null && deep < this.printCauses)
			{
				output.append("\r\n");
				output.append(indent.get()).append("Cause: ");
				
				indent.increment();
				output.append("\r\n");
				append(ex.getCause(), output, indent, deep + 1);
				indent.decrement();
			}
			
			if (this.printSuppressed) {
				Throwable[] sup = ex.getSuppressed();
				if (sup != null && sup.length > 0)
				{
					output.append("\r\n");
					output.append(indent.get()).append("Suppressed: ");
					
					indent.increment();
					for (Throwable th : sup)
					{
						output.append("\r\n");
						append(th, output, indent, deep + 1);
					}
					indent.decrement();
				}
			}
			
			// Only the top throwable and the entries one level below it, at deep 0 and 1, get a
			// stack trace.
			if (this.printStackTrace && deep < 2)
			{
				StackTraceElement[] stack = null;
				// For an AggregateException, the frames of its first suppressed throwable are
				// shown instead of its own, when it has any.
				if (ex instanceof AggregateException) {
					Throwable[] aggSup = ex.getSuppressed();
					if (aggSup.length > 0)
						stack = aggSup[0].getStackTrace();
				}
				if (stack == null)
					stack = ex.getStackTrace();
				
				if (stack != null && stack.length > 0)
				{
					output.append("\r\n");
					output.append(indent.get()).append("Stack trace: ");
					
					for (int iTrace = 0; iTrace < stack.length; iTrace++)
					{
						final StackTraceElement el = stack[iTrace];
						output.append("\r\n");
						output.append(indent.get());
						String call = el.toString();
						if (stopPrintStackTrace(call, iTrace)) {
							output.append("...");
							break;
						}
						output.append(call);
					}
				}
			}
		} catch (IOException e) { throw UncheckedError.wrapError(e); }
		
		return output;
	}
	
	/**
	 * Cuts the trace at the first test-runner frame or after 21 frames: indexes 0 to 20 print, and
	 * index 21 prints ... instead.
	 */
	protected boolean stopPrintStackTrace(String stackTraceElement, int index)
	{
		if (stackTraceElement.startsWith("org.junit.runners")) return true;
		if (index > 20) return true;
		return false;
	}
	
	// Accessors
	
	public boolean printStackTrace() {
		return printStackTrace;
	}
	
	public ExceptionToText printStackTrace(boolean printStackTrace)
	{
		this.printStackTrace = printStackTrace;
		return this;
	}
	
	public boolean printSuppressed() {
		return printSuppressed;
	}
	
	public ExceptionToText printSuppressed(boolean printSuppressed)
	{
		this.printSuppressed = printSuppressed;
		return this;
	}
	
	public int printCauses() {
		return printCauses;
	}
	
	/**
	 * @param printCauses is maximum cause depth to print
	 * @return this
	 */
	public ExceptionToText printCauses(int printCauses)
	{
		this.printCauses = printCauses;
		return this;
	}
	
	public int startIndent() {
		return startIndent;
	}
	
	public ExceptionToText startIndent(int indentDeep)
	{
		// Negative depths are clamped to 0.
		this.startIndent = Math.max(0, indentDeep);
		return this;
	}
	
	public String oneIndent() {
		return this.oneIndent;
	}
	
	public ExceptionToText oneIndent(String oneIndent)
	{
		if (Str.isEmpty(oneIndent))
			throw new IllegalArgumentException("The parameter 'oneIndent' can not be empty.");
		
		this.oneIndent = oneIndent;
		
		return this;
	}
}
