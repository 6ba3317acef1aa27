/*
 * Ties together what the serializers share: class ids, the serializer registry, and the object
 * reader and writer over them. A new instance registers MapSerializer and InputStreamSerializer
 * bound to itself. Class ids are given in order of first use, so data is read back through the
 * same instance (global is one shared for the whole process) or one that met the classes in the
 * same order.
 */
package com.e1c.core.serializer;

import com.e1c.base.exception.SerializeException;
import com.e1c.base.serializer.IClassIds;
import com.e1c.base.serializer.IObjectReader;
import com.e1c.base.serializer.IObjectSerializer;
import com.e1c.core.Lazy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SerializeSupport
{
	public static final Lazy<SerializeSupport> global = Lazy.of(() -> new SerializeSupport());

	public final IClassIds classIds;
	public final ObjectSerializers serializers;
	public final IObjectReader objReader;
	public final Serializer objWriter;

	public SerializeSupport()
	{
		this(new ClassIds());
	}

	public SerializeSupport(IClassIds classIds)
	{
		this.classIds = classIds;
		this.serializers = new ObjectSerializers();
		this.objReader = new ObjectReader(classIds, serializers);
		this.objWriter = new Serializer(classIds, serializers);
		Lazy<IObjectSerializer> maps = new Lazy<>(() -> new MapSerializer(this));
		serializers.addSerializer(maps, MapSerializer.class);
		Lazy<IObjectSerializer> streams = new Lazy<>(() -> new InputStreamSerializer(this));
		serializers.addSerializer(streams, InputStreamSerializer.class);
	}

	public static class ClassIds implements IClassIds
	{
		protected final List<Class<?>> classes = new ArrayList<>();
		protected final Map<Class<?>, Integer> ids = new HashMap<>();

		@Override
		public synchronized Class<?> getClass(int id)
		{
			if (id < 0 || id >= classes.size())
				throw new SerializeException("Unknown class id '" + id + "'");
			return classes.get(id);
		}

		@Override
		public synchronized int getId(Class<?> type)
		{
			return ids.computeIfAbsent(type, t -> {
				classes.add(t);
				return classes.size() - 1;
			});
		}
	}
}
