/*
 * Reflection helpers for plain objects: create an instance by its no-argument constructor, read
 * the values of given fields, and find the primitive type of a wrapper class.
 */
package com.e1c.core;

import com.e1c.base.exception.UncheckedError;

import java.lang.reflect.Field;

public class Obj
{
	/**
	 * Создать объект конструктором без параметров. Ошибки перебрасываются непроверяемыми.
	 */
	public static Object newInstance(Class<?> type)
	{
		try
		{
			return type.getDeclaredConstructor().newInstance();
		}
		catch (Exception e)
		{
			throw UncheckedError.wrapError(e);
		}
	}

	/**
	 * Значения указанных полей объекта, в том же порядке (для статического поля объект не нужен).
	 */
	public static Object[] getFieldValues(Object obj, Field[] fields)
	{
		Object[] values = new Object[fields.length];
		try
		{
			for (int i = 0; i < fields.length; i++)
			{
				fields[i].trySetAccessible();
				values[i] = fields[i].get(obj);
			}
		}
		catch (IllegalAccessException e)
		{
			throw UncheckedError.wrapError(e);
		}
		return values;
	}

	/**
	 * Примитивный тип для класса-обёртки (Integer - int и т.п.), иначе null.
	 */
	public static Class<?> getPrimitiveType(Class<?> type)
	{
		if (type == Integer.class)
			return int.class;
		if (type == Long.class)
			return long.class;
		if (type == Boolean.class)
			return boolean.class;
		if (type == Double.class)
			return double.class;
		if (type == Float.class)
			return float.class;
		if (type == Short.class)
			return short.class;
		if (type == Byte.class)
			return byte.class;
		if (type == Character.class)
			return char.class;
		return null;
	}
}
