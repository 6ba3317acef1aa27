/*
 * Gives classes int ids for serialized data and finds the class of an id again.
 */
package com.e1c.base.serializer;

public interface IClassIds {
	/** Throws SerializeException for an id that names no class. */
	Class<?> getClass(int id);

	int getId(Class<?> type);
}
