/*
 * Text that could not be parsed, with the location of the failure when it is known.
 */
package com.e1c.base.exception;

/**
 * Both constructors take only the message; the location is filled in afterwards through the
 * setters, for example by code that catches it and knows the source.
 */
public class ParseException extends RuntimeException implements IParseErrorLocation
{
	private static final long serialVersionUID = 1L;

	private CharSequence source;
	/**
	 * Starts empty, and setFragment turns null into the empty string, so getFragment never returns
	 * null.
	 */
	private String fragment = "";
	/**
	 * The line and the position stay -1 (unknown) until their setters are called, and the source
	 * stays null until setSource.
	 */
	private int lineNumber = -1;
	private int positionInLine = -1;

	public ParseException(String message)
	{
		super(message);
	}

	public ParseException(String message, Throwable cause)
	{
		super(message, cause);
	}

	@Override
	public CharSequence getSource()
	{
		return source;
	}

	@Override
	public void setSource(CharSequence source)
	{
		this.source = source;
	}

	@Override
	public String getFragment()
	{
		return fragment;
	}

	@Override
	public void setFragment(String fragment)
	{
		this.fragment = (fragment == null)? "": fragment;
	}

	@Override
	public int getLineNumber()
	{
		return lineNumber;
	}

	@Override
	public void setLineNumber(int lineNumber)
	{
		this.lineNumber = lineNumber;
	}

	@Override
	public int getPositionInLine()
	{
		return positionInLine;
	}

	@Override
	public void setPositionInLine(int positionInLine)
	{
		this.positionInLine = positionInLine;
	}
}
