/*
 * Static helpers that walk exception cause chains, group exceptions and turn them into text.
 * hasInstanceOfType, fetchInstanceOfType and hasInstanceOfAny test the starting throwable and then
 * each cause in turn. The group methods attach exceptions to a first one through addSuppressed.
 * The isAll methods test every element of a list, or of an AggregateException's suppressed array.
 * The text methods hand the work to ExceptionToText, either with default settings or with causes,
 * stack trace and suppressed output turned off.
 */
package com.e1c.core.exception;

import com.e1c.base.exception.AggregateException;
import com.e1c.base.exception.UncheckedError;
import com.e1c.core.text.Str;
import com.e1c.meta.Nullable;
import com.e1c.meta.PassNull;
import com.e1c.meta.ReturnNull;

import java.util.Arrays;
import java.util.List;

public final class ErrorTools
{
	// AnalyzeThrowable
	
	public static boolean isEmpty(Exception ex)
	{
		// Empty means no cause and a null or zero-length message; a message made only of spaces is
		// not empty.
		return ex.getCause() == null
			&& (ex.getMessage() == null || ex.getMessage().isEmpty());
	}
	
	/**
	 * Tests whether combinedMsg has the 'type: message' shape that Throwable.toString gives,
	 * checking lengths before comparing any text. Example: causeType IOException (11 chars) and
	 * causeMsg disk full (9 chars) need a combined length of 22, a colon at index 11 and a space
	 * at index 12.
	 */
	public static boolean isCombinedMsg(String combinedMsg, String causeType, @Nullable String causeMsg)
	{
		int iTypeLen = causeType.length();
		// When the lengths match, only the bare type name qualifies, as for a cause with no
		// message.
		if (combinedMsg.length() == iTypeLen) {
			return combinedMsg.startsWith(causeType);
		}
		if (causeMsg == null) return false;
		
		int iLen = iTypeLen + causeMsg.length() + 2;
		if (combinedMsg.length() != iLen) return false;
		
		if (combinedMsg.charAt(iTypeLen) == ':'
			&& combinedMsg.charAt(iTypeLen + 1) == ' '
		) {
			return combinedMsg.startsWith(causeType) && combinedMsg.endsWith(causeMsg);
		} else {
			return false;
		}
	}
	
	/**
	 * Recurses once per cause; the null at the end of the chain ends the search with false.
	 */
	public static boolean hasInstanceOfType(@Nullable Throwable ex, Class<?> type)
	{
		if (ex == null) return false;
		if (type.isInstance(ex)) return true;
		
		return hasInstanceOfType(ex.getCause(), type);
	}
	
	public static boolean hasCauseOfType(@Nullable Throwable ex, Class<?> type)
	{
		return ex != null && hasInstanceOfType(ex.getCause(), type);
	}
	
	@SuppressWarnings("unchecked")
	public static <T> T fetchInstanceOfType(Throwable ex, Class<T> type)
	{
		if (ex == null) return null;
		if (type.isInstance(ex)) return (T)ex;
		
		return fetchInstanceOfType(ex.getCause(), type);
	}
	
	/**
	 * Picks the first throwable in the chain, after UncheckedError.unwrapError, whose message is
	 * not null; if none has one, the unwrapped throwable is formatted.
	 */
	public static String firstTypeAndMessage(Throwable ex)
	{
		if (ex instanceof Exception) ex = UncheckedError.unwrapError(ex);
		
		for (Throwable th = ex; th != null; th = th.getCause())
		{
			if (th.getMessage() == null) continue;
			ex = th;
			break;
		}
		
		return Str.concat(ex.getClass().getSimpleName(), ": ", ex.getMessage());
	}
	
	public static String makeDetailedText(Throwable ex)
	{
		ExceptionToText builder = new ExceptionToText();
		
		return builder.toString(ex);
	}
	
	public static String makeShortText(Throwable ex)
	{
		ExceptionToText builder = new ExceptionToText();
		builder
			.printCauses(0)
			.printStackTrace(false)
			.printSuppressed(false);
		
		return builder.toString(ex);
	}
	
	/**
	 * Returns the deepest cause, or null when original is null or has no cause, so it never
	 * returns original itself.
	 */
	public static Throwable getRootCause(Throwable original)
	{
		if (original != null)
		{
			Throwable rootCause = null;
			Throwable cause = original.getCause();
			while (cause != null && cause != rootCause)
			{
				rootCause = cause;
				cause = cause.getCause();
			}
			return rootCause;
		}
		return null;
	}
	
	public static String combineMsg(String... parts) {
		return Str.join(" ", parts).toString();
	}
	
	// GroupException
	
	@PassNull
	public static Exception groupToFirst(List<Exception> errors)
	{
		// Adds each later element to the first as suppressed and returns the first. addSuppressed
		// throws if the first exception appears again in the list, since a throwable cannot
		// suppress itself.
		if (errors == null || errors.size() == 0) return null;
		
		Exception first = errors.get(0);
		int s = errors.size();
		for (int i = 1; i < s; i++) {
			first.addSuppressed(errors.get(i));
		}
		return first;
	}
	
	@PassNull
	public static <T extends Exception> T groupToFirst(
		T first,
		List<Exception> suppressed)
	{
		if (first == null) return null;
		
		int s = suppressed.size();
		for (int i = 0; i < s; i++) {
			first.addSuppressed(suppressed.get(i));
		}
		return first;
	}
	
	@PassNull
	public static <T extends Exception> T groupToFirst(
		T first,
		Exception... suppressed)
	{
		return groupToFirst(first, Arrays.asList(suppressed));
	}
	
	/**
	 * A null list counts as all matching, and an empty list also gives true because the loop never
	 * runs.
	 */
	public static boolean isAllInstanceOfType(@Nullable List<? extends Throwable> exceptions, Class<?> type)
	{
		if (exceptions == null) return true;
		
		for (Throwable innerEx : exceptions) {
			if (!type.isInstance(innerEx)) return false;
		}
		return true;
	}
	
	public static boolean isAllInstanceOfType(
		AggregateException aggregation,
		Class<?> type)
	{
		return isAllInstanceOfType(Arrays.asList(aggregation.getSuppressed()), type);
	}
	
	public static boolean isAllInstanceOfAny(
		AggregateException aggregation,
		Class<?>... any)
	{
		return isAllInstanceOfAny(aggregation, Arrays.asList(any));
	}
	
	public static boolean isAllInstanceOfAny(
		AggregateException aggregation,
		List<Class<?>> any)
	{
		return isAllInstanceOfAny(Arrays.asList(aggregation.getSuppressed()), any);
	}
	
	/**
	 * A null or empty exception list gives true before the type list is looked at; an empty type
	 * list with any exceptions gives false.
	 */
	public static boolean isAllInstanceOfAny(
		@Nullable List<? extends Throwable> exceptions,
		List<Class<?>> any)
	{
		if (exceptions == null || exceptions.isEmpty()) return true;
		if (any.isEmpty()) return false;
		
		for (Throwable innerEx : exceptions) {
			if (!isInstanceOfAny(innerEx, any)) return false;
		}
		return true;
	}
	
	public static boolean isAllHasInstanceOfAny(
		AggregateException aggregation,
		Class<?>... any)
	{
		return isAllHasInstanceOfAny(aggregation, Arrays.asList(any));
	}
	
	public static boolean isAllHasInstanceOfAny(
		AggregateException aggregation,
		List<Class<?>> any)
	{
		return isAllHasInstanceOfAny(Arrays.asList(aggregation.getSuppressed()), any);
	}
	
	/**
	 * Unlike isAllInstanceOfAny, each exception may match through any throwable in its cause
	 * chain.
	 */
	public static boolean isAllHasInstanceOfAny(
		@Nullable List<? extends Throwable> exceptions,
		List<Class<?>> any)
	{
		if (exceptions == null || exceptions.isEmpty()) return true;
		if (any.isEmpty()) return false;
		
		for (Throwable ex : exceptions) {
			if (!hasInstanceOfAny(ex, any)) return false;
		}
		return true;
	}
	
	public static boolean hasInstanceOfAny(@Nullable Throwable ex, List<Class<?>> any)
	{
		if (ex == null) return false;
		if (isInstanceOfAny(ex, any)) return true;
		
		return hasInstanceOfAny(ex.getCause(), any);
	}
	
	public static boolean isInstanceOfAny(@Nullable Throwable ex, List<Class<?>> any)
	{
		if (ex == null) return false;
		
		for (Class<?> exClass : any) {
			if (exClass.isInstance(ex)) return true;
		}
		
		return false;
	}
	
	/**
	 * Falls back to the first non-empty message among the causes, then to a fixed text naming the
	 * outer type.
	 */
	public static String getGuaranteedMessage(Throwable ex)
	{
		String msg = ex.getMessage();
		if (Str.isNotEmpty(msg)) return msg;
		
		for (Throwable cause = ex.getCause(); cause != null; cause = cause.getCause())
		{
			msg = cause.getMessage();
			if (Str.isNotEmpty(msg)) return msg;
		}
		
		return "Unknown exception of type " + ex.getClass().getSimpleName();
	}
	
	/**
	 * The cause wins; the first suppressed throwable is used only when there is no cause.
	 */
	@ReturnNull
	public static Throwable getCauseOrSuppressed(@Nullable Throwable ex)
	{
		if (ex == null) return null;
		
		Throwable t = ex.getCause();
		if (t != null) return t;
		
		Throwable[] sup = ex.getSuppressed();
		if (sup != null && sup.length > 0) return sup[0];
		
		return null;
	}
}
