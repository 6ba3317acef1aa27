/*
 * Where in a source text a parse error was found: the source, the failing fragment, the line
 * (from 1) and the position in that line (from 0); -1 marks an unknown line or position.
 */
package com.e1c.base.exception;

public interface IParseErrorLocation
{
	CharSequence getSource();

	void setSource(CharSequence source);

	String getFragment();

	void setFragment(String fragment);

	int getLineNumber();

	void setLineNumber(int lineNumber);

	int getPositionInLine();

	void setPositionInLine(int positionInLine);
}
