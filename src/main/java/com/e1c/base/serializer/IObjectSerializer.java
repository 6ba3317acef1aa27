/*
 * Writes objects of the types it supports to serialized data and reads them back. An implementing
 * class also has a static Enumeration<Class<?>> getSupportedClasses() naming those types.
 */
package com.e1c.base.serializer;

import com.e1c.base.io.IDataInput;
import com.e1c.base.io.IDataOutput;

public interface IObjectSerializer {
	Object deserialize(IDataInput in);

	void serialize(IDataOutput out, Object obj);
}
