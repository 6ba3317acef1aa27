/*
 * Reads one object, of any supported type, from serialized data.
 */
package com.e1c.base.serializer;

import com.e1c.base.io.IDataInput;

public interface IObjectReader {
	Object readObject(IDataInput di);
}
