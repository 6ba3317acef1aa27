/*
 * Registry of object serializers, found by the type of the object to write or read.
 */
package com.e1c.base.serializer;

public interface IObjectSerializers {
	void addSerializer(Class<? extends IObjectSerializer> serializerType);

	/** The serializer for the type or its nearest registered base type. */
	IObjectSerializer getSerializer(Class<?> type) throws ClassNotFoundException;
}
