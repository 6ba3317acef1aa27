/*
 * A template text with ${...} placeholders.
 */
package com.e1c.core.text.template;

@FunctionalInterface
public interface ITpl
{
	CharSequence getTpl();
}
