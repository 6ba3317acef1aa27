/*
 * Keeps two lookup tables: serializer class to a supplier of its instance, and data type to the
 * serializer class that handles it. Registering a serializer reflectively calls its static
 * getSupportedClasses and claims each listed type, rejecting a type another serializer already
 * claimed. getSerializer accepts either a serializer class, registering it on first use, or a data
 * type. For a data type it searches the type table by derived class and records the concrete type
 * it found.
 */
package com.e1c.core.serializer;

import com.e1c.base.KeyValue;
import com.e1c.base.exception.SerializeException;
import com.e1c.base.exception.UncheckedError;
import com.e1c.base.serializer.IObjectSerializer;
import com.e1c.base.serializer.IObjectSerializers;
import com.e1c.core.ClassTools;
import com.e1c.core.Lazy;
import com.e1c.core.Obj;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

public class ObjectSerializers implements IObjectSerializers
{
	/**
	 * Keyed by serializer class. An entry is stored only after that class's supported types are
	 * claimed.
	 */
	protected final ConcurrentHashMap<Class<? extends IObjectSerializer>, Supplier<IObjectSerializer>> serializers = new ConcurrentHashMap<>();
	/**
	 * Filled from getSupportedClasses at registration and extended on lookup with concrete types
	 * found through a base type.
	 */
	protected final ConcurrentHashMap<Class<?>, Class<? extends IObjectSerializer>> serializerForType = new ConcurrentHashMap<>();
	
	public void addSerializer(Supplier<IObjectSerializer> serializer, Class<? extends IObjectSerializer> serializerType)
	{
		// compute keeps an existing entry, so registering the same serializer class again is
		// ignored and the new supplier is dropped. If claiming a type fails, the exception leaves
		// compute and no supplier is stored, but types claimed before the clash remain.
		serializers.compute(serializerType, (type, ser) -> {
			if (ser != null) return ser;
		
			try {
				// getSupportedClasses is static and invoked with a null receiver. A serializer
				// class without it is rejected with a SerializeException.
				Method m = type.getMethod("getSupportedClasses");
				Enumeration<Class<?>> supportedClasses = (Enumeration<Class<?>>)m.invoke(null);
				addTypesForSerializer(type, supportedClasses);
				return serializer;
			} catch (InvocationTargetException e) {
				// Rethrows the exception raised inside getSupportedClasses. A thrown Error is not
				// unwrapped and travels inside the reflective wrapper instead.
				Throwable t = e.getTargetException();
				if (t instanceof Exception)
					throw UncheckedError.wrapError((Exception)t);
				else
					throw UncheckedError.wrapError(e);
			} catch(NoSuchMethodException e) {
				throw new SerializeException("The serializer '" + type.getName() + "' has to implement static function: Enumeration<Class<?>> getSupportedClasses().");
			} catch (Exception e) {
				throw UncheckedError.wrapError(e);
			}
		});
	}
	
	@Override
	public void addSerializer(Class<? extends IObjectSerializer> serializerType)
	{		
		// The supplier creates the instance through Obj.newInstance, using the serializer class's
		// own constructor.
		Lazy<IObjectSerializer> ser = new Lazy<>(() -> (IObjectSerializer)Obj.newInstance(serializerType));		
		addSerializer(ser, serializerType);
	}
	
	protected void addTypesForSerializer(Class<? extends IObjectSerializer> serializerType, Enumeration<Class<?>> serializableTypes)
	{
		while (serializableTypes.hasMoreElements())
		{
			Class<?> c = serializableTypes.nextElement();
			// A type may belong to only one serializer. A second claim throws and names the
			// current owner.
			serializerForType.compute(c, (k, v) -> {
				if (v != null)
					throw new SerializeException("Type '" + k.getName() + "' has already been registered for serializer: " + v.getName());
				return serializerType;
			});
		}
	}

	protected void setTypesForSerializer(Class<? extends IObjectSerializer> serializerType, Enumeration<Class<?>> serializableTypes)
	{
		while (serializableTypes.hasMoreElements())
		{
			Class<?> c = serializableTypes.nextElement();
			// Unlike addTypesForSerializer, this overwrites any existing owner without a check.
			serializerForType.compute(c, (k, v) -> {
				return serializerType;
			});
		}
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public IObjectSerializer getSerializer(Class<?> type) throws ClassNotFoundException
	{
		Supplier<IObjectSerializer> ser = null;

		// When the requested class is itself a serializer, that serializer is returned, and it is
		// registered first if it is not yet known.
		if (IObjectSerializer.class.isAssignableFrom(type))
		{
			// check serializer type
			ser = serializers.get(type);
			if (ser != null) return ser.get();
			
			// need add to list
			addSerializer((Class)type);
			ser = serializers.get(type);
			if (ser == null)
				throw new ClassNotFoundException("Can not register this serializer: " + type.getName());
			return ser.get();
		}

		// search for base classes...
		KeyValue<Class<?>, Class<? extends IObjectSerializer>> kv = ClassTools.getEntryByDerivedClass(serializerForType, type);
		if (kv == null)
			throw new ClassNotFoundException("Can not find serializer by type: " + type.getName());
		
		// Caches the concrete type under the serializer found for its base. For example, if a
		// HashMap is found through Map, HashMap gets its own entry pointing to the same serializer
		// class.
		if (kv.key != type) serializerForType.put(type, kv.value);		
		ser = serializers.get(kv.value);
		return ser.get();
	}
}
