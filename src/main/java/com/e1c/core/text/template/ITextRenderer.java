/*
 * Fills the placeholders of a template from variables.
 */
package com.e1c.core.text.template;

import java.util.Map;

public interface ITextRenderer
{
	/** Writes the filled template to output and returns the number of placeholders. */
	int render(Map<String, Object> variables, ITpl template, Appendable output);
}
