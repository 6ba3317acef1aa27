/*
 * Fills `${...}` placeholders in a template's text with values looked up in a variables map, and
 * writes the result to an Appendable. The render loop copies the literal text between matches and
 * passes each placeholder body through parseExpr and getVariable. It then hands the value to
 * renderValue, which may recurse into nested templates or sub-renderers with the same variables.
 * I/O failures are rethrown as the unchecked IoException.
 */
package com.e1c.core.text.template;

import com.e1c.base.collection.ISimpleMap;
import com.e1c.base.exception.IoException;
import com.e1c.base.exception.UncheckedError;
import com.e1c.base.funcs.Supplier;
import com.e1c.core.text.Str;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextRenderer implements ITextRenderer
{
	/**
	 * The body may hold any character except a closing brace, so placeholders cannot nest.
	 */
	public static Pattern exprRegex = Pattern.compile("\\$\\{([^\\}]*)\\}");

	public Appendable render(Map<String, Object> variables, ITpl template)
	{
		Appendable sb = new StringBuffer(template.getTpl().length());
		render(variables, template, sb);
		return sb;
	}

	/**
	 * Returns the number of placeholders matched, counting those whose value was null and wrote
	 * nothing.
	 */
	@Override
	public int render(Map<String, Object> variables, ITpl template, Appendable output)
	{
		CharSequence tplBody = template.getTpl();
		Matcher matcher = exprRegex.matcher(tplBody);
		int count = 0;
		int prevEnd = 0;
		try
		{
			while (matcher.find())
			{
				count++;
				output.append(tplBody.subSequence(prevEnd, matcher.start()));
				prevEnd = matcher.end();
				String rawExpr = matcher.group(1);
				Expr expr = parseExpr(rawExpr);
				Object value = getVariable(variables, expr);
				renderValue(output, value, variables);
			}
			// Appends the tail after the last placeholder; with no matches this is the whole
			// template.
			output.append(tplBody.subSequence(prevEnd, tplBody.length()));
			return count;
		} catch (IOException e)
		{
			throw new IoException(e);
		}
	}

	/**
	 * Strings, other character sequences and numbers are written as text, an ITpl is rendered
	 * recursively, and an ISubRenderer receives this renderer; null and any other value write
	 * nothing.
	 */
	protected void renderValue(Appendable output, Object value, Map<String, Object> variables)
	{
		if (value == null)
		{
			return;
		}
		try
		{
			if (value instanceof String)
			{
				output.append((String) value);
			} else if (value instanceof CharSequence)
			{
				output.append(value.toString());
			} else if (value instanceof Number)
			{
				output.append(value.toString());
			} else if (value instanceof ITpl)
			{
				render(variables, (ITpl) value, output);
			} else if (value instanceof ISubRenderer)
			{
				ISubRenderer sub = (ISubRenderer) value;
				sub.render(this, variables, output);
			} else if (value instanceof ITextRenderer)
			{

			}
		} catch (IOException e)
		{
			throw new IoException(e);
		} catch (Exception e)
		{
			throw UncheckedError.wrapError(e);
		}
	}

	/**
	 * For "a.b.c" the lookup tries "a", then the flat key "a.b", then "a.b.c" until one is
	 * non-null, and walks the remaining keys through nested maps; with only "a.b" = {c: 1}
	 * present, the result is 1. A Supplier result is called, and a Function is applied only when
	 * an argument was given.
	 */
	public Object getVariable(Map<String, Object> variables, Expr expr)
	{
		Object value;
		if (expr.keys.length == 0)
		{
			return null;
		}
		int offset = 0;
		String key = expr.keys[offset++];
		value = variables.get(key);
		while (value == null && offset < expr.keys.length)
		{
			key = Str.concat(key, ".", expr.keys[offset++]);
			value = variables.get(key);
		}

		while (value != null && offset < expr.keys.length)
		{
			value = getMapValue(value, expr.keys[offset++]);
		}

		if (value instanceof Supplier)
		{
			try
			{
				value = ((Supplier) value).get();
			} catch (Exception e)
			{
				throw UncheckedError.wrapError(e);
			}
		} else if (value instanceof java.util.function.Supplier)
		{
			value = ((java.util.function.Supplier) value).get();
		} else if (value instanceof Function)
		{
			if (expr.args.length > 0)
			{
				value = ((Function) value).apply(expr.args[0]);
			}
		}
		return value;
	}

	protected Object getMapValue(Object map, Object key)
	{
		if (map instanceof Map)
		{
			return ((Map) map).get(key);
		} else if (map instanceof ISimpleMap)
		{
			return ((ISimpleMap) map).get(key);
		}
		return null;
	}

	/**
	 * Splits at dots, then splits the last segment at whitespace, so "user.fmt x" gives keys
	 * ["user","fmt"] and args ["x"].
	 */
	public Expr parseExpr(String expression)
	{
		Expr expr = new Expr();
		expr.keys = expression.split("\\.");
		if (expr.keys.length > 0)
		{
			String last = expr.keys[expr.keys.length - 1];
			List<String> args = Str.split(last, Character::isWhitespace);
			expr.keys[expr.keys.length - 1] = args.get(0);
			args.remove(0);
			expr.args = args.toArray(new String[args.size()]);
		}
		return expr;
	}

	public static class Expr
	{
		public String[] keys;
		public String[] args;
	}
}
