/*
 * Provides static assertion helpers for tests: a check returns normally when its condition holds
 * and otherwise throws AssertionError with a message built from the compared values, while the
 * fail variants always throw. The Character and boxed-number overloads compare with
 * Objects.equals. The Object, text, array and iterator forms delegate to TestEquals, which returns
 * null for a match and a NotEqualsInfo describing the mismatch otherwise. The Enumerable and
 * Iterable overloads obtain enumerations or iterators, delegate to the matching overload, and pass
 * both to Close.closeOne even when the comparison fails.
 */
package com.e1c.core.tests;

import com.e1c.base.collection.Enumerable;
import com.e1c.base.funcs.Act;
import com.e1c.core.Close;
import com.e1c.core.collection.En;
import com.e1c.core.exception.ErrorTools;
import com.e1c.core.text.Str;

import java.io.InputStream;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * This class contains standard assert method. The method throws exception only.
 */
public class Check {

	/**
	 * Tests block code. The block code must throws one of required exceptions.
	 * Exception will throws if the block code throws another exception.
	 * @param exceptionType Exception type
	 * @param act the algorithm, the code of which throws exception
	 */
	public static void catchException(Class<?> exceptionType, Act act)
	{
		// The AssertionError thrown when act returns is an Error, not an Exception, so the catch
		// below lets it through to the caller.
		try {
			act.apply();
			throw new AssertionError("The action must throws exception of type '" + exceptionType + "'.");
		}
		catch (Exception ex){
			// isInstance also accepts subclasses, so passing Exception.class accepts any caught
			// exception.
			if(exceptionType.isInstance(ex)){
				return;
			}
			// The caught exception becomes the cause, so its stack trace stays in the report.
			throw new AssertionError("The exception must have type '" + exceptionType + "' but catched object have another type '" + ex.getClass() + "'", ex);
		}
	}

	/**
	 * Checks 'obj' is instance of type.
	 * @param obj Objects
	 * @param instanceOfType Instance of type
	 * @throws AssertionError The object is not instance of type or null.
	 */
	public static void instanceOf(Object obj, Class<?> instanceOfType) {
		// isInstance is false for null, so a null obj always fails, reported with the type name
		// '<null>'.
		if(!instanceOfType.isInstance(obj)){
			String ot = obj != null ? obj.getClass().getName() : "<null>";
			// A Throwable passed as obj becomes the cause, so an unexpected exception keeps its
			// stack trace.
			Throwable cause = obj instanceof Throwable ? (Throwable)obj : null;
			throw new AssertionError("The object of type '" + ot + "' must be instance of type '" + instanceOfType.getName() + "'.", cause);
		}
	}

	public static void fail() {
		// For code paths a test must never reach.
		throw new AssertionError("Failed place.");
	}

	public static void fail(String msg) {
		// The caller's text is the whole message.
		throw new AssertionError(msg);
	}

	public static void fail(Exception ex) {
		// The message is the detailed text from ErrorTools, and ex stays attached as the cause.
		String msg = ErrorTools.makeDetailedText(ex);
		throw new AssertionError(msg, ex);
	}

	/**
	 * Checks 'obj' is null.
	 * @param obj Object
	 * @throws AssertionError The object is not null.
	 */
	public static void isNull(Object obj) {
		// Fails for any non-null value, whatever its equals method says.
		if (obj != null)
			throw new AssertionError("Must be null.");
	}

	/**
	 * Checks 'obj' is not null.
	 * @param obj Object
	 * @throws AssertionError The object is null.
	 */
	public static void isNotNull(Object obj){
		if(obj == null)
			throw new AssertionError("Must not be null.");
	}

	/**
	 * Checks 'obj' is not null.
	 * @param paramName Param name
	 * @param obj Object
	 * @throws AssertionError The object is null.
	 */
	public static void isNotNull(String paramName, Object obj) {
		if(obj == null) {
			// obj is always null on this path, so the text ends with the parameter name followed
			// by ' = null.'
			throw new AssertionError(Str.concat("The '", paramName, "' must not be null. ", paramName, " = " + obj, "."));
		}
	}

	/**
	 * Requires 'condition' equals 'true'
	 * @param condition Condition
	 * @param userMessage The assert message
	 * @throws AssertionError Condition equals 'false'
	 */
	public static void isTrue(boolean condition, String userMessage)
	{
		if(!condition) {
			// userMessage follows a fixed prefix; a null one appears as the word null.
			throw new AssertionError("It must be true. " + userMessage);
		}
	}

	/**
	 * Requires 'condition' equals 'true'
	 * @param condition Condition
	 * @throws AssertionError Condition equals 'false'
	 */
	public static void isTrue(boolean condition)
	{
		if(!condition) {
			throw new AssertionError("It must be true.");
		}
	}

	/**
	 * Requires 'condition' equals 'false'
	 * @param condition Condition
	 * @param userMessage The assert message
	 * @throws AssertionError Condition equals 'true'
	 */
	public static void isFalse(boolean condition, String userMessage)
	{
		if(condition) {
			// As in isTrue, a null userMessage appears as the word null.
			throw new AssertionError("It must be false. " + userMessage);
		}
	}

	/**
	 * Requires 'condition' equals 'false'
	 * @param condition Condition
	 * @throws AssertionError Condition equals 'true'
	 */
	public static void isFalse(boolean condition)
	{
		if(condition) {
			throw new AssertionError("It must be false.");
		}
	}

	/**
	 * Reqlues 'obj1' equals to 'obj2. This verifies with the deepEquals algorithm. Arrays is not equals by ref. Enumerables is not equals by ref.
	 * @param obj1 First object
	 * @param obj2 Second object
	 * @throws AssertionError Objects is not equals.
	 */
	public static void equals(Object obj1, Object obj2, String message) {

		// deepEquals returns null when the values match and a NotEqualsInfo describing the
		// mismatch otherwise; the thrown message carries that info.
		NotEqualsInfo info = TestEquals.deepEquals(obj1, obj2);
		if(info != null){
			// Str.join separates the caller's message and the info with a semicolon and a CRLF
			// line break.
			String m = Str.join("; \r\n", message, info).toString();
			throw new AssertionError("Not equals. " + m);
		}

	}

	/**
	 * Reqlues 'obj1' equals to 'obj2'. This verifies with the deepEquals algorithm. Arrays is not equals by ref. Enumerables is not equals by ref.
	 * @param obj1 First object
	 * @param obj2 Second object
	 * @throws AssertionError Objects is not equals.
	 */
	public static void equals(Object obj1, Object obj2) {
		// Delegates without a caller message.
		equals(obj1, obj2, null);
	}

	/**
	 * Reqlues 'obj1' equals to 'obj2. This uses equals methods for compare objects.
	 * @param o1 First object
	 * @param o2 Second object
	 * @throws AssertionError Objects is not equals.
	 */
	public static void equals(Character o1, Character o2, String message) throws AssertionError  {

		// Objects.equals counts two nulls as equal and a single null as unequal, without calling
		// equals on null.
		if(!Objects.equals(o1, o2)){

			// A non-null message is appended after a comma; a null one adds nothing.
			message = message != null ? (", " + message) : "";
			throw new AssertionError("It must be equal, but: '" + o1 + "' != '" + o2 + "'" + message);

		}

	}

	/**
	 * Reqlues 'obj1' equals to 'obj2. This uses equals methods for compare objects.
	 * @param o1 First object
	 * @param o2 Second object
	 * @throws AssertionError Objects is not equals.
	 */
	public static void equals(Character o1, Character o2) throws AssertionError  {
		// Two char literals reach this overload by boxing, ahead of the deep-equality Object form.
		equals(o1, o2, null);
	}

	/**
	 * Reqlues 'obj1' equals to 'obj2. This uses equals methods for compare objects.
	 * @param o1 First object
	 * @param o2 Second object
	 * @throws AssertionError Objects is not equals.
	 */
	public static void equals(Byte o1, Byte o2, String message) throws AssertionError  {

		// Byte.equals compares numeric value only, so two Byte objects holding 1 pass even when
		// they were boxed separately.
		if(!Objects.equals(o1, o2)){

			message = message != null ? (", " + message) : "";
			throw new AssertionError("It must be equal, but: '" + o1 + "' != '" + o2 + "'" + message);

		}

	}

	/**
	 * Reqlues 'obj1' equals to 'obj2. This uses equals methods for compare objects.
	 * @param o1 First object
	 * @param o2 Second object
	 * @throws AssertionError Objects is not equals.
	 */
	public static void equals(Byte o1, Byte o2) {
		equals(o1, o2, null);
	}

	/**
	 * Reqlues 'obj1' equals to 'obj2. This uses equals methods for compare objects.
	 * @param o1 First object
	 * @param o2 Second object
	 * @throws AssertionError Objects is not equals.
	 */
	public static void equals(Short o1, Short o2, String message) throws AssertionError  {

		// Same value comparison as the Byte overload, for Short.
		if(!Objects.equals(o1, o2)){

			message = message != null ? (", " + message) : "";
			throw new AssertionError("It must be equal, but: '" + o1 + "' != '" + o2 + "'" + message);

		}

	}

	/**
	 * Reqlues 'obj1' equals to 'obj2. This uses equals methods for compare objects.
	 * @param o1 First object
	 * @param o2 Second object
	 * @throws AssertionError Objects is not equals.
	 */
	public static void equals(Short o1, Short o2) throws AssertionError  {
		equals(o1, o2, null);
	}

	/**
	 * Reqlues 'obj1' equals to 'obj2. This uses equals methods for compare objects.
	 * @param o1 First object
	 * @param o2 Second object
	 * @throws AssertionError Objects is not equals.
	 */
	public static void equals(Integer o1, Integer o2, String message) throws AssertionError  {

		// Two int arguments, such as equals(3, 4), select this overload through boxing instead of
		// equals(Object, Object).
		if(!Objects.equals(o1, o2)){

			message = message != null ? (", " + message) : "";
			throw new AssertionError("It must be equal, but: '" + o1 + "' != '" + o2 + "'" + message);

		}

	}

	/**
	 * Reqlues 'obj1' equals to 'obj2. This uses equals methods for compare objects.
	 * @param o1 First object
	 * @param o2 Second object
	 * @throws AssertionError Objects is not equals.
	 */
	public static void equals(Integer o1, Integer o2) throws AssertionError  {
		equals(o1, o2, null);
	}

	/**
	 * Reqlues 'obj1' equals to 'obj2. This uses equals methods for compare objects.
	 * @param o1 First object
	 * @param o2 Second object
	 * @throws AssertionError Objects is not equals.
	 */
	public static void equals(Long o1, Long o2, String message) throws AssertionError  {

		// Mixed arguments such as equals(1, 1L) cannot box into two Longs, so they go to
		// equals(Object, Object), where deepEquals decides.
		if(!Objects.equals(o1, o2)){

			message = message != null ? (", " + message) : "";
			throw new AssertionError("It must be equal, but: '" + o1 + "' != '" + o2 + "'" + message);

		}

	}

	/**
	 * Reqlues 'obj1' equals to 'obj2. This uses equals methods for compare objects.
	 * @param o1 First object
	 * @param o2 Second object
	 * @throws AssertionError Objects is not equals.
	 */
	public static void equals(Long o1, Long o2) throws AssertionError  {
		equals(o1, o2, null);
	}

	/**
	 * Reqlues 'obj1' equals to 'obj2. This uses equals methods for compare objects.
	 * @param o1 First object
	 * @param o2 Second object
	 * @throws AssertionError Objects is not equals.
	 */
	public static void equals(Float o1, Float o2, String message) throws AssertionError  {

		// Float.equals compares bit patterns, so NaN equals NaN while 0.0f and -0.0f count as
		// different.
		if(!Objects.equals(o1, o2)){

			message = message != null ? (", " + message) : "";
			throw new AssertionError("It must be equal, but: '" + o1 + "' != '" + o2 + "'" + message);

		}

	}

	/**
	 * Reqlues 'obj1' equals to 'obj2. This uses equals methods for compare objects.
	 * @param o1 First object
	 * @param o2 Second object
	 * @throws AssertionError Objects is not equals.
	 */
	public static void equals(Float o1, Float o2) throws AssertionError  {
		equals(o1, o2, null);
	}

	/**
	 * Reqlues 'obj1' equals to 'obj2. This uses equals methods for compare objects.
	 * @param o1 First object
	 * @param o2 Second object
	 * @throws AssertionError Objects is not equals.
	 */
	public static void equals(Double o1, Double o2, String message) throws AssertionError  {

		// Same rules as the Float overload: NaN matches NaN, and 0.0 differs from -0.0.
		if(!Objects.equals(o1, o2)){

			message = message != null ? (", " + message) : "";
			throw new AssertionError("It must be equal, but: '" + o1 + "' != '" + o2 + "'" + message);

		}

	}

	/**
	 * Reqlues 'obj1' equals to 'obj2. This uses equals methods for compare objects.
	 * @param o1 First object
	 * @param o2 Second object
	 * @throws AssertionError Objects is not equals.
	 */
	public static void equals(Double o1, Double o2) throws AssertionError  {
		equals(o1, o2, null);
	}

	/**
	 * Not equals objects
	 * @param o1 Object
	 * @param o2 Object
	 * @throws AssertionError o1 equals to o2
	 */
	public static void notEquals(Object o1, Object o2) throws AssertionError {
		// Delegates without a caller message.
		notEquals(o1, o2, null);
	}

	/**
	 * Not equals objects
	 * @param o1 Object
	 * @param o2 Object
	 * @throws AssertionError o1 equals to o2
	 */
	public static void notEquals(Object o1, Object o2, String message) throws AssertionError {

		// Fails only when deepEquals finds no difference, so it passes exactly when equals(Object,
		// Object) would fail.
		if(TestEquals.deepEquals(o1, o2) == null){

			message = message != null ? (", " + message) : "";
			// The message shows both values through their toString.
			throw new AssertionError("Must not be equal: '" + o1 + "' == '" + o2 + "'" + message);

		}

	}

	/**
	 * Not equals objects
	 * @param o1 Object
	 * @param o2 Object
	 * @throws AssertionError o1 equals to o2
	 */
	public static void notEquals(Byte o1, Byte o2, String message) throws AssertionError  {

		// Through Objects.equals, two null Byte values count as equal and fail this check.
		if(Objects.equals(o1, o2)){

			message = message != null ? (", " + message) : "";
			throw new AssertionError("Must not be equal: '" + o1 + "' == '" + o2 + "'" + message);

		}

	}

	/**
	 * Not equals objects
	 * @param o1 Object
	 * @param o2 Object
	 * @throws AssertionError o1 equals to o2
	 */
	public static void notEquals(Byte o1, Byte o2) throws AssertionError  {
		notEquals(o1, o2, null);
	}

	/**
	 * Not equals objects
	 * @param o1 Object
	 * @param o2 Object
	 * @throws AssertionError o1 equals to o2
	 */
	public static void notEquals(Short o1, Short o2, String message) throws AssertionError  {

		// Same as the Byte overload, for Short values.
		if(Objects.equals(o1, o2)){

			message = message != null ? (", " + message) : "";
			throw new AssertionError("Must not be equal: '" + o1 + "' == '" + o2 + "'" + message);

		}

	}

	/**
	 * Not equals objects
	 * @param o1 Object
	 * @param o2 Object
	 * @throws AssertionError o1 equals to o2
	 */
	public static void notEquals(Short o1, Short o2) throws AssertionError  {
		notEquals(o1, o2, null);
	}

	/**
	 * Not equals objects
	 * @param o1 Object
	 * @param o2 Object
	 * @throws AssertionError o1 equals to o2
	 */
	public static void notEquals(Integer o1, Integer o2, String message) throws AssertionError  {

		// Two int arguments, such as notEquals(2, 2), land here through boxing and fail.
		if(Objects.equals(o1, o2)){

			message = message != null ? (", " + message) : "";
			throw new AssertionError("Must not be equal: '" + o1 + "' == '" + o2 + "'" + message);

		}

	}

	/**
	 * Not equals objects
	 * @param o1 Object
	 * @param o2 Object
	 * @throws AssertionError o1 equals to o2
	 */
	public static void notEquals(Integer o1, Integer o2) throws AssertionError  {
		notEquals(o1, o2, null);
	}

	/**
	 * Not equals objects
	 * @param o1 Object
	 * @param o2 Object
	 * @throws AssertionError o1 equals to o2
	 */
	public static void notEquals(Long o1, Long o2, String message) throws AssertionError  {

		// Two long arguments box into this overload, following the same rule as the Integer form.
		if(Objects.equals(o1, o2)){

			message = message != null ? (", " + message) : "";
			throw new AssertionError("Must not be equal: '" + o1 + "' == '" + o2 + "'" + message);

		}

	}

	/**
	 * Not equals objects
	 * @param o1 Object
	 * @param o2 Object
	 * @throws AssertionError o1 equals to o2
	 */
	public static void notEquals(Long o1, Long o2) throws AssertionError  {
		notEquals(o1, o2, null);
	}

	/**
	 * Not equals objects
	 * @param o1 Object
	 * @param o2 Object
	 * @throws AssertionError o1 equals to o2
	 */
	public static void notEquals(Float o1, Float o2, String message) throws AssertionError  {

		// Float.equals rules apply: two NaN values fail this check, while 0.0f and -0.0f pass it.
		if(Objects.equals(o1, o2)){

			message = message != null ? (", " + message) : "";
			throw new AssertionError("Must not be equal: '" + o1 + "' == '" + o2 + "'" + message);

		}

	}

	/**
	 * Not equals objects
	 * @param o1 Object
	 * @param o2 Object
	 * @throws AssertionError o1 equals to o2
	 */
	public static void notEquals(Float o1, Float o2) throws AssertionError  {
		notEquals(o1, o2, null);
	}

	/**
	 * Not equals objects
	 * @param o1 Object
	 * @param o2 Object
	 * @throws AssertionError o1 equals to o2
	 */
	public static void notEquals(Double o1, Double o2, String message) throws AssertionError  {

		// As with Float, NaN against NaN fails and 0.0 against -0.0 passes.
		if(Objects.equals(o1, o2)){

			message = message != null ? (", " + message) : "";
			throw new AssertionError("Must not be equal: '" + o1 + "' == '" + o2 + "'" + message);

		}

	}

	/**
	 * Not equals objects
	 * @param o1 Object
	 * @param o2 Object
	 * @throws AssertionError o1 equals to o2
	 */
	public static void notEquals(Double o1, Double o2) throws AssertionError  {
		notEquals(o1, o2, null);
	}

	/**
	 * Reqlues 'n1' greater to 'n2. This uses compareTo methods for compare objects.
	 * @param n1 First object
	 * @param n2 Second object
	 * @throws AssertionError 'n1' is not greater than 'n2'.
	 */
	public static <T extends Comparable<T>> void isGreater(T n1, T n2) throws AssertionError  {
		// Delegates with no user message.
		isGreater(n1, n2, null);
	}

	/**
	 * Reqlues 'n1' greater to 'n2. This uses compareTo methods for compare objects.
	 * @param n1 First object
	 * @param n2 Second object
	 * @throws AssertionError 'n1' is not greater than 'n2'.
	 */
	public static <T extends Comparable<T>> void isGreater(T n1, T n2, String userMessage) throws AssertionError  {

		// compareTo must return a positive result, so equal values fail: isGreater(3, 3) reports 3
		// <= 3 joined with the user message. A null n1 throws NullPointerException before any
		// assertion.
		if(!(n1.compareTo(n2) > 0)){
			userMessage = Str.join("; ", n1 + " <= " + n2, userMessage).toString();
			throw new AssertionError(userMessage);
		}

	}

	/**
	 * Reqlues 'n1' less to 'n2'. This uses compareTo methods for compare objects.
	 * @param n1 First object
	 * @param n2 Second object
	 * @throws AssertionError 'n1' is not less than 'n2'.
	 */
	public static <T extends Comparable<T>> void isLess(T n1, T n2) throws AssertionError  {

		// Equal values fail here as well: isLess(2, 2) throws with the text 2 >= 2.
		if(!(n1.compareTo(n2) < 0)){
			throw new AssertionError(n1 + " >= " + n2);
		}

	}

	/**
	 * Reqlues 'n1' greater or equals to 'n2'. This uses compareTo methods for compare objects.
	 * @param n1 First object
	 * @param n2 Second object
	 * @throws AssertionError 'n1' is less than 'n2'.
	 */
	public static <T extends Comparable<T>> void isGreaterOrEqual(T n1, T n2) throws AssertionError  {

		// A zero compareTo result passes; isGreaterOrEqual(1, 2) throws 1 < 2.
		if(!(n1.compareTo(n2) >= 0)){
			throw new AssertionError(n1 + " < " + n2);
		}

	}

	/**
	 * Reqlues 'n1' less or equals to 'n2. This uses compareTo methods for compare objects.
	 * @param n1 First object
	 * @param n2 Second object
	 * @throws AssertionError 'n1' is greater than 'n2'.
	 */
	public static <T extends Comparable<T>> void isLessOrEqual(T n1, T n2) throws AssertionError  {

		// A zero compareTo result passes; isLessOrEqual(3, 2) throws 3 > 2.
		if(!(n1.compareTo(n2) <= 0)){
			throw new AssertionError(n1 + " > " + n2);
		}

	}

	/**
	 * The collection 'list' must contain an 'item'. This uses equals methods for compare objects.
	 * @param list The list
	 * @param item The item
	 * @throws AssertionError Object is not contained.
	 */
	public static <T> void contains(Collection<T> list, T item) throws AssertionError  {
		// Membership is whatever the collection's contains method decides; the message prints the
		// whole collection through toString.
		if(!list.contains(item))
			throw new AssertionError("The collection: " + list + " must contain item: " + item);
	}

	/**
	 * The collection 'list' must NOT contain an 'item'. This uses equals methods for compare objects.
	 * @param list The list
	 * @param item The item
	 * @throws AssertionError Object is contains.
	 */
	public static <T> void notContains(Collection<T> list, T item) throws AssertionError  {
		// The same test negated; the message also prints the whole collection.
		if(list.contains(item))
			throw new AssertionError("The collection: " + list + " must NOT contain item: " + item);
	}

	/**
	 * The text 'string' must contains 'subString'
	 * @param string Text for check
	 * @param subString Some text
	 * @throws AssertionError The 'string' not contains 'subString'
	 */
	public static void contains(String string, String subString) throws AssertionError {
		// String.contains finds an empty subString in any text, and a null string or subString
		// throws NullPointerException rather than AssertionError.
		if(!string.contains(subString))
			throw new AssertionError("The text: '" + string + "' must contain '" + subString + "'");
	}

	/**
	 * The text 'string' must not contains 'subString'
	 * @param string Text for check
	 * @param subString Some text
	 * @throws AssertionError The 'string' contains 'subString'
	 */
	public static void notContains(String string, String subString) throws AssertionError {
		// Because the empty string is found in any text, an empty subString always fails this
		// check.
		if(string.contains(subString))
			throw new AssertionError( Str.concat("The text:  '", string, "' must not contain '", subString, "'"));
	}

	/**
	 * Reqlues 'obj1' equals to 'obj2. This verifies with the deepEquals algorithm. Arrays is not equals by ref. Enumerables is not equals by ref.
	 * @param paramName Param name
	 * @param obj1 First object
	 * @param obj2 Second object
	 * @throws AssertionError Objects is not equals.
	 */
	public static void paramEquals(String paramName, Object obj1, Object obj2) throws AssertionError  {

		// Same deep comparison as equals(Object, Object), with paramName placed in the message.
		NotEqualsInfo info = TestEquals.deepEquals(obj1, obj2);

		if(info != null)
			throw new AssertionError( Str.concat("Two objects of ", paramName, " is not equal to each other", "; ", info) );

	}

	/**
	 * Verifies 'it1' is text equals to 'it2'
	 * @param it1 First text
	 * @param it2 Second text
	 * @throws AssertionError The texts is not equals.
	 */
	public static void textEquals(CharSequence it1, CharSequence it2) throws AssertionError {

		// Only the mismatch info becomes the message.
		NotEqualsInfo info = TestEquals.deepEquals(it1, it2);

		if(info != null)
			throw new AssertionError(info.toString());

	}

	/**
	 * Verifies 'it1' is text equals to 'it2'
	 * @param it1 First text
	 * @param it2 Second text
	 * @param assertMsg Assert error message
	 * @throws AssertionError The texts is not equals.
	 */
	public static void textEquals(CharSequence it1, CharSequence it2, String assertMsg) throws AssertionError {

		NotEqualsInfo info = TestEquals.deepEquals(it1, it2);

		// assertMsg comes first, then a semicolon, then the mismatch info.
		if(info != null)
			throw new AssertionError(Str.concat(assertMsg, "; ", info.toString()));

	}

	/**
	 * Reqlule 'it1' is equals to 'it2' item by item
	 * @param it1 First list
	 * @param it2 Second List
	 * @throws AssertionError The list is not equal
	 */
	public static <T> void listEquals(List<T> it1, List<T> it2) throws AssertionError {

		// A List is an Iterable, so this resolves to the Iterable overload, which walks both lists
		// with iterators.
		iterEquals(it1, it2);

	}
	/**
	 * Reqlule 'a1' is equals to 'a2' item by item
	 * @param a1 First array/etc
	 * @param a2 Second array/etc
	 * @throws AssertionError The Arrays is not equal
	 */
	public static void arrayEquals(Object a1, Object a2) throws AssertionError {

		// Declared with Object so that primitive arrays such as int[], which arrayEquals(Object[],
		// Object[]) cannot take, can be compared; both sides are wrapped by En.fromUnknownArray
		// first.
		iterEquals(En.fromUnknownArray(a1), En.fromUnknownArray(a2));

	}

	/**
	 * Verifies 'a1' is equals to 'a2' item by item
	 * @param a1 First array
	 * @param a2 Second array
	 * @throws AssertionError The arrays is not equal
	 */
	public static void arrayEquals(Object[] a1, Object[] a2) throws AssertionError {

		// Arrays of reference types select this overload as the more specific one and are handed
		// to deepEquals whole.
		NotEqualsInfo info = TestEquals.deepEquals(a1, a2);

		if(info != null)
			throw new AssertionError(info.toString());

	}

	/**
	 * Break 'i1' and 'i2' streams on equality content
	 * @param i1 First test stream
	 * @param i2 Second test stream
	 * @throws AssertionError Not equals found.
	 */
	public static void streamEquals(InputStream i1, InputStream i2) throws AssertionError {

		// The comparison is left to TestEquals.streamEquals; this method does not close either
		// stream itself.
		NotEqualsInfo info = TestEquals.streamEquals(i1, i2);

		if(info != null)
			throw new AssertionError(info.toString());

	}

	/**
	 * Break 'i1' and 'i2' iterators on equality items
	 * @param i1 First test iterator
	 * @param i2 Second test iterator
	 * @throws AssertionError Not equals found.
	 */
	public static <T> void iterEquals(Iterator<T> i1, Iterator<T> i2) throws AssertionError {

		// The iterators go straight to deepEquals; only its mismatch info forms the message.
		NotEqualsInfo info = TestEquals.deepEquals(i1, i2);

		if(info != null)
			throw new AssertionError(info.toString());

	}

	/**
	 * Break 'i1' and 'i2' enumerations on equality items
	 * @param i1 First test enumeration
	 * @param i2 Second test enumeration
	 * @throws AssertionError Not equals found.
	 */
	public static <T> void iterEquals(Enumeration<T> i1, Enumeration<T> i2) throws AssertionError {

		// Same as the Iterator overload, for enumerations.
		NotEqualsInfo info = TestEquals.deepEquals(i1, i2);

		if(info != null)
			throw new AssertionError(info.toString());

	}

	/**
	 * Requires to 'it1' is equal to 'it2'
	 * @param it1 First enumerable
	 * @param it2 Second enumerable
	 * @throws AssertionError Not equals found.
	 */
	public static <T> void iterEquals(Enumerable<T> it1, Enumerable<T> it2) throws AssertionError {

		// Declared before the try so the finally block can reach whichever enumeration exists; if
		// getEnumeration throws, closeOne receives null for any enumeration not yet obtained.
		Enumeration<T> i1 = null;
		Enumeration<T> i2 = null;

		try{

			i1 = it1.getEnumeration();
			i2 = it2.getEnumeration();

			// Resolves to the Enumeration overload because i1 and i2 are typed as Enumeration.
			iterEquals(i1, i2);

		}finally {
			// Runs after a failed comparison too, so both enumerations reach Close.closeOne before
			// the AssertionError leaves.
			Close.closeOne(i1);
			Close.closeOne(i2);
		}

	}

	/**
	 * Requires to 'it1' is equal to 'it2'
	 * @param it1 First iterable
	 * @param it2 Second iterable
	 * @throws AssertionError Not equals found.
	 */
	public static <T> void iterEquals(Iterable<T> it1, Iterable<T> it2) throws AssertionError {

		// Same null-initialised pattern as the Enumerable overload, here for iterators.
		Iterator<T> i1 = null;
		Iterator<T> i2 = null;

		try{

			i1 = it1.iterator();
			i2 = it2.iterator();

			iterEquals(i1, i2);

		}finally {
			// Both iterators go to Close.closeOne whether or not the comparison failed.
			Close.closeOne(i1);
			Close.closeOne(i2);
		}

	}

	/**
	 * Verifies the 'o1' object and 'o2' object is equal by fields.
	 * @param o1 Object
	 * @param o2 Object
	 * @throws AssertionError Not equals found.
	 */
	public static <T> void fieldEquals(T o1, T o2) throws AssertionError {

		// A null result means no field differs; otherwise the info is appended to the message.
		NotEqualsInfo info = TestEquals.fieldEquals(o1, o2);
		if(info != null){
			throw new AssertionError("It must be equal, but: "  + info );
		}

	}

}
