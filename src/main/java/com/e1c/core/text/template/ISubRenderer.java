/*
 * A variable value that writes itself, given the renderer and the variables.
 */
package com.e1c.core.text.template;

import java.util.Map;

@FunctionalInterface
public interface ISubRenderer
{
	void render(ITextRenderer renderer, Map<String, Object> variables, Appendable output) throws Exception;
}
