/*
 * Writes a Map as marker 1, the class id of its concrete type, its size, and then each key and
 * value through the shared object writer. Reading resolves the same class from the id, builds an
 * instance (passing the size as the int constructor argument when one exists), and reads back that
 * many key/value pairs through the shared object reader. Marker 0 stands for null on both sides.
 */
package com.e1c.core.serializer;

import com.e1c.base.exception.SerializeException;
import com.e1c.base.exception.UncheckedError;
import com.e1c.base.io.IDataInput;
import com.e1c.base.io.IDataOutput;
import com.e1c.base.serializer.IObjectSerializer;
import com.e1c.core.Obj;
import com.e1c.core.collection.En;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Enumeration;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class MapSerializer implements IObjectSerializer
{
	protected final SerializeSupport serializeSupport;
	
	public static Enumeration<Class<?>> getSupportedClasses()
	{
		return En.fromArray(Map.class);
	}
	
	public MapSerializer(SerializeSupport serializeSupport)
	{
		this.serializeSupport = Objects.requireNonNull(serializeSupport);
	}
	
	@Override
	public Object deserialize(IDataInput in)
	{
		byte m = in.readByte();
		if (m == 0) return null;
		
		Serializer.checkMarker(m, 1);

		int mapTypeId = in.readInt();
		Class<?> mapType = serializeSupport.classIds.getClass(mapTypeId);
		int mapSize = in.readInt();
		// A negative size is rejected before any map is constructed.
		if (mapSize < 0) throw new SerializeException("Invalid map size '" + mapSize + "'");

		Map map;
		try {
			// Only a public constructor taking an int is found here. A map class without one falls
			// back to Obj.newInstance.
			Constructor ctor = mapType.getConstructor(int.class);			
			map = (Map)ctor.newInstance(mapSize);			
		} catch (NoSuchMethodException e) {
			map = (Map)Obj.newInstance(mapType);
		} catch (IllegalAccessException | InstantiationException | InvocationTargetException e) {
			throw UncheckedError.wrapError(e);
		}
		
		for (int i = 0; i < mapSize; i++)
		{
			// Keys and values are read in the same alternating order serialize writes them. The
			// nested readers consume their own markers.
			Object key = serializeSupport.objReader.readObject(in);
			Object value = serializeSupport.objReader.readObject(in);
			map.put(key, value);
		}
		
		return map;
	}

	@Override
	public void serialize(IDataOutput out, Object obj)
	{
		if (obj == null)
		{
			out.writeByte(0);
			return;
		}
		
		// The marker is written before the type check, so a non-Map argument throws after one byte
		// is already in the output.
		out.writeByte(1);
		
		if (!(obj instanceof Map)) throw new SerializeException("The argument 'obj' must implements interface Map.");
			
		Map map = (Map)obj;
		Class<?> mapType = map.getClass();
		// The id comes from the concrete runtime class, so a HashMap is rebuilt as a HashMap
		// rather than as some generic Map.
		int mapTypeId = serializeSupport.classIds.getId(mapType);
		int mapSize = map.size();

		out.writeInt(mapTypeId);
		out.writeInt(mapSize);

		Set<Map.Entry> entries = map.entrySet();
		for (Map.Entry entry : entries)
		{
			serializeSupport.objWriter.writeObject(out, entry.getKey());
			serializeSupport.objWriter.writeObject(out, entry.getValue());
		}
	}
}
