/*
 * Decodes marker-tagged values from an IDataInput: null, strings, boxed primitives, big numbers,
 * several array layouts, and objects whose class id selects a serializer. readObject dispatches on
 * the first byte. Array readers either recurse into readObject for each tagged element or read raw
 * values when the layout fixes the type. Marker 1 objects are resolved through classIds and then
 * serializers, and the chosen serializer may call back into this reader for nested values. The
 * class holds no state besides those two references, which are set once in the constructor.
 */
package com.e1c.core.serializer;

import com.e1c.base.exception.SerializeException;
import com.e1c.base.exception.UncheckedError;
import com.e1c.base.io.IDataInput;
import com.e1c.base.serializer.IClassIds;
import com.e1c.base.serializer.IObjectReader;
import com.e1c.base.serializer.IObjectSerializer;
import com.e1c.base.serializer.IObjectSerializers;
import com.e1c.meta.Threadsafe;

import java.util.Objects;

// Markers:
//   0        null
//   1        object: classId_int32 followed by the data of its serializer
//   2, 3     short / long UTF string
//   4        various array, 5 solid array, 6 primitive array
//   32..39   byte, boolean, short, char, int, long, float, double
//   40, 41   BigInteger, BigDecimal
//   Primitive array item types 16..23 follow the same order as 32..39.
@Threadsafe
public class ObjectReader implements IObjectReader
{
	/**
	 * Maps the int class ids found on the wire to classes.
	 */
	protected final IClassIds classIds;
	/**
	 * Supplies the serializer that reads the payload for a resolved class.
	 */
	protected final IObjectSerializers serializers;

	public ObjectReader(IClassIds classIds, IObjectSerializers serializers)
	{
		this.classIds = Objects.requireNonNull(classIds);
		this.serializers = Objects.requireNonNull(serializers);
	}
	
	/**
	 * Accepts only marker 0 and returns null. Any other byte is reported as an unresolvable type.
	 */
	public Object readNull(IDataInput di)
	{
		final byte b = di.readByte();
		if (b == 0)
			return null;
		else
			throw new SerializeException("Could not resolve type by marker '" + b + "'");
	}

	@Override
	public Object readObject(IDataInput di) {
		// The marker is consumed here, so every branch reads only the payload that follows it.
		byte b = di.readByte();
		
		switch (b)
		{
			case 0: return null;
			case 1: return readOtherObject(di);
			case 2: return di.readShortUtf();
			case 3: return di.readLongUtf();
			case 4: return readVariousArray(di);
			case 5: return readSolidArray(di);
			case 6: return readPrimitiveArrayInner(di);
			// Markers 32 to 39 return boxed values, for example marker 36 followed by four bytes
			// yields an Integer.
			case 32: return di.readByte();
			case 33: return di.readBoolean();
			case 34: return di.readShort();
			case 35: return di.readChar();
			case 36: return di.readInt();
			case 37: return di.readLong();
			case 38: return di.readFloat();
			case 39: return di.readDouble();
			case 40: return Serializer.readBigInteger(di);
			case 41: return Serializer.readBigDecimal(di);
			default: throw new SerializeException("Could not resolve type by marker '" + b + "'");
		}
	}

	/**
	 * Narrower than readObject: only null and the two string markers pass, so for example marker
	 * 36 throws here.
	 */
	public String readString(IDataInput di)
	{
		byte b = di.readByte();
		switch (b)
		{
			case 0: return null;
			case 2: return di.readShortUtf();
			case 3: return di.readLongUtf();
			default: throw new SerializeException("Could not resolve type by marker '" + b + "'");
		}
	}

	/**
	 * Reads the marker itself and accepts only the three array forms 4, 5 and 6.
	 */
	public Object readArray(IDataInput di) {
		byte arrType = di.readByte();
		
		switch (arrType)
		{
			case 4: return readVariousArray(di);
			case 5: return readSolidArray(di);
			case 6: return readPrimitiveArrayInner(di);
			default: throw new SerializeException("Could not resolve type by marker '" + arrType + "'");
		}
	}

	public Object readPrimitiveArray(IDataInput di) {
		byte arrType = di.readByte();
		
		switch (arrType)
		{
			case 6: return readPrimitiveArrayInner(di);
			default: throw new SerializeException("Could not resolve type by marker '" + arrType + "'");
		}
	}

	/**
	 * Called after marker 6 has been read. The item type 16 to 23 selects a native primitive
	 * array, whose length encoding is handled by the matching IDataInput read.
	 */
	protected Object readPrimitiveArrayInner(IDataInput di) {
		byte itemType = di.readByte();
		
		switch (itemType)
		{
			case 16: return di.readByteArray();
			case 17: return di.readBooleanArray();
			case 18: return di.readShortArray();
			case 19: return di.readCharArray();
			case 20: return di.readIntArray();
			case 21: return di.readLongArray();
			case 22: return di.readFloatArray();
			case 23: return di.readDoubleArray();
			default: throw new SerializeException("Could not resolve type by marker '" + itemType + "'");
		}
	}

	/**
	 * Rejects a negative length before it reaches array allocation. Zero is allowed and yields an
	 * empty array.
	 */
	private static int checkLength(int len)
	{
		if (len < 0) throw new SerializeException("Invalid length '" + len + "'");
		return len;
	}

	private static int checkGroupLength(int len, Object arr, int off)
	{
		// A group must fit in the slots left after off. For an array of 10 with off 7, a length of
		// 3 passes and 4 is rejected.
		if (len < 0 || len > java.lang.reflect.Array.getLength(arr) - off)
			throw new SerializeException("Invalid group length '" + len + "'");
		return len;
	}

	/**
	 * The item type byte comes first, then the outer count, then each inner primitive array read
	 * whole by IDataInput. For example, type 20 with count 2 yields an int[][] holding two rows.
	 */
	protected Object read2DimPrimitiveArray(IDataInput di)
	{
		int type = di.readByte();
		int len = checkLength(di.readInt());
		
		switch (type)
		{
			case 16:
			{
				byte[][] ba = new byte[len][];
				for (int i = 0; i < len; i++) ba[i] = di.readByteArray();
				return ba;
			}
			case 17:
			{
				boolean[][] ba = new boolean[len][];
				for (int i = 0; i < len; i++) ba[i] = di.readBooleanArray();
				return ba;
			}
			case 18:
			{
				short[][] sa = new short[len][];
				for (int i = 0; i < len; i++) sa[i] = di.readShortArray();
				return sa;
			}
			case 19:
			{
				char[][] ca = new char[len][];
				for (int i = 0; i < len; i++) ca[i] = di.readCharArray();
				return ca;
			}
			case 20:
			{
				int[][] ia = new int[len][];
				for (int i = 0; i < len; i++) ia[i] = di.readIntArray();
				return ia;
			}	
			case 21:
			{
				long[][] la = new long[len][];
				for (int i = 0; i < len; i++) la[i] = di.readLongArray();
				return la;
			}	
			case 22:
			{
				float[][] fa = new float[len][];
				for (int i = 0; i < len; i++) fa[i] = di.readFloatArray();
				return fa;
			}	
			case 23:
			{
				double[][] da = new double[len][];
				for (int i = 0; i < len; i++) da[i] = di.readDoubleArray();
				return da;
			}	
		}
		throw new SerializeException("Could not resolve type by marker '" + type + "'");
	}

	protected Object readSolidArray(IDataInput di)
	{
		// Item type 65 marks a layout that may contain nulls, and 66 one that cannot.
		byte itemType = di.readByte();
		switch (itemType)
		{
			case 65: return readSolidArrayWithNulls(di);
			case 66: return readSolidArrayWithoutNulls(di);
			default: throw new SerializeException("Could not resolve type by marker '" + itemType + "'");
		}
	}
	
	protected Object readSolidArrayWithNulls(IDataInput di)
	{
		byte itemType = di.readByte();
		switch (itemType)
		{
			// Each element passes through readObject and so carries its own marker, which lets any
			// slot be null through marker 0.
			case 1: return readArrayOfObjects(di);
			case 2: return readStringArray(di);
			// Both string markers share one reader, because readString checks each element's own
			// marker.
			case 3: return readStringArray(di);
			case 32: return readArrayOfObjects(di, Byte.class);
			case 33: return readArrayOfObjects(di, Boolean.class);
			case 34: return readArrayOfObjects(di, Short.class);
			case 35: return readArrayOfObjects(di, Character.class);
			case 36: return readArrayOfObjects(di, Integer.class);
			case 37: return readArrayOfObjects(di, Long.class);
			case 38: return readArrayOfObjects(di, Float.class);
			case 39: return readArrayOfObjects(di, Double.class);
			default: throw new SerializeException("Could not resolve type by marker '" + itemType + "'");
		}
	}
	
	protected Object readSolidArrayWithoutNulls(IDataInput di)
	{
		byte itemType = di.readByte();
		switch (itemType)
		{
			case 1: return readArrayOfObjects(di);
			case 2: return readStringArray(di);
			case 3: return readStringArray(di);
			// Marker 6 here means an array of primitive arrays, decoded as a two-dimensional
			// primitive array.
			case 6: return read2DimPrimitiveArray(di);
			// Markers 32 to 39 here read raw values with no per-element marker, so the boxed
			// result never contains null.
			case 32: return readByteArray(di);
			case 33: return readBooleanArray(di);
			case 34: return readShortArray(di);
			case 35: return readCharArray(di);
			case 36: return readIntArray(di);
			case 37: return readLongArray(di);
			case 38: return readFloatArray(di);
			case 39: return readDoubleArray(di);
			default: throw new SerializeException("Could not resolve type by marker '" + itemType + "'");
		}	
	}
	
	protected Object readVariousArray(IDataInput di)
	{
		// The header order is fixed as component class id, then length, then a sub-type byte.
		// Sub-type 0 tags each element separately, and 1 encodes runs of elements as groups.
		int classId = di.readInt();
		int len = checkLength(di.readInt());
		Class<?> componentType = classIds.getClass(classId);
		Object arr = java.lang.reflect.Array.newInstance(componentType, len);

		final byte subType = di.readByte();
		switch (subType) {
			case 0: readVariousArrayAsSingleObjects(di, arr, len); break;
			case 1: readVariousArrayAsGroups(di, arr, len); break;
			default: throw new SerializeException("Could not resolve type by marker '" + subType + "'");
		}
		return arr;
	}
	
	protected void readVariousArrayAsSingleObjects(IDataInput di, Object arr, int count)
	{
		for (int i = 0; i < count; i++)
			java.lang.reflect.Array.set(arr, i, readObject(di));
	}

	protected void readVariousArrayAsGroups(IDataInput di, Object arr, int count)
	{
		// Advances by the length each group reports. For count 5, a null group of 2 and then an
		// object group of 3 move i from 0 to 2 to 5.
		for (int i = 0; i < count; )
			i += readSolidGroup(di, arr, i);
	}
	
	protected int readSolidGroup(IDataInput di, Object arr, int off)
	{
		// Group 0 is a run of nulls, 1 a run of one class, and 4 a run of arrays.
		byte groupType = di.readByte();
		
		switch (groupType)
		{
			case 0: return readSolidNullGroup(di, arr, off);
			case 1: try
				{			
					int classId = di.readInt();
					int len = checkGroupLength(di.readInt(), arr, off);
					
					Class<?> c = classIds.getClass(classId);
					IObjectSerializer ser = serializers.getSerializer(c);
					// The serializer is looked up once for the whole run, and elements carry
					// neither marker 1 nor a class id.
					for (int i = off; i < off + len; i++) java.lang.reflect.Array.set(arr, i, ser.deserialize(di));
					return len;
				} catch (Exception e) {
					throw UncheckedError.wrapError(e);
				}
			case 4:
			{
				int len = checkGroupLength(di.readInt(), arr, off);
				// Each array in the run starts with its own 4, 5 or 6 marker, which readArray
				// consumes.
				for (int i = off; i < off + len; i++) java.lang.reflect.Array.set(arr, i, readArray(di));
				return len;
			}
			default: throw new SerializeException("Could not resolve type '" + groupType + "'");
		}
	}
	
	protected int readSolidNullGroup(IDataInput di, Object arr, int off)
	{
		int len = checkGroupLength(di.readInt(), arr, off);
		for (int i = off; i < off + len; i++) java.lang.reflect.Array.set(arr, i, null);
		return len;
	}
	
	protected Object readArrayOfObjects(IDataInput di)
	{
		// Resolves the component type from a class id on the wire, then reads length and tagged
		// elements with the overload below.
		final int classId = di.readInt();
		final Class<?> componentType = classIds.getClass(classId);
		return readArrayOfObjects(di, componentType);
	}
	
	protected Object readArrayOfObjects(IDataInput di, Class<?> componentType)
	{
		final int len = checkLength(di.readInt());
		Object arr = java.lang.reflect.Array.newInstance(componentType, len);
		// Elements are tagged values, so a null slot is encoded as marker 0.
		for (int i = 0; i < len; i++) java.lang.reflect.Array.set(arr, i, readObject(di));
		return arr;
	}
	
	protected Object readOtherObject(IDataInput di) {
		try {	
			// Called after marker 1. The class id selects the serializer, which consumes the rest
			// of the payload itself.
			int id = di.readInt();
			Class<?> c = classIds.getClass(id);
			IObjectSerializer ser = serializers.getSerializer(c);
			return ser.deserialize(di);
		} catch (Exception ex) {
			throw UncheckedError.wrapError(ex);
		}
	}
	
	protected String[] readStringArray(IDataInput di)
	{
		final int len = checkLength(di.readInt());
		String[] ss = new String[len];
		for (int i = 0; i < len; i++) ss[i] = readString(di);
		return ss;
	}
	
	/**
	 * The public static readers below share one layout: a checked count followed by raw values
	 * with no markers. They return boxed arrays that never contain null.
	 */
	public static Boolean[] readBooleanArray(IDataInput di)
	{
		final int len = checkLength(di.readInt());
		final Boolean[] ba = new Boolean[len];
		for (int i = 0; i < len; i++) ba[i] = di.readBoolean();
		return ba;
	}

	public static Byte[] readByteArray(IDataInput di)
	{
		final int len = checkLength(di.readInt());
		final Byte[] by = new Byte[len];
		for (int i = 0; i < len; i++) by[i] = di.readByte();
		return by;
	}

	public static Character[] readCharArray(IDataInput di)
	{
		final int len = checkLength(di.readInt());
		final Character[] ca = new Character[len];
		for (int i = 0; i < len; i++) ca[i] = di.readChar();
		return ca;
	}

	public static Short[] readShortArray(IDataInput di)
	{
		final int len = checkLength(di.readInt());
		final Short[] sa = new Short[len];
		for (int i = 0; i < len; i++) sa[i] = di.readShort();
		return sa;
	}

	public static Integer[] readIntArray(IDataInput di)
	{
		final int len = checkLength(di.readInt());
		final Integer[] ia = new Integer[len];
		for (int i = 0; i < len; i++) ia[i] = di.readInt();
		return ia;
	}

	public static Long[] readLongArray(IDataInput di)
	{
		final int len = checkLength(di.readInt());
		final Long[] la = new Long[len];
		for (int i = 0; i < len; i++) la[i] = di.readLong();
		return la;
	}

	public static Float[] readFloatArray(IDataInput di)
	{
		final int len = checkLength(di.readInt());
		final Float[] fa = new Float[len];
		for (int i = 0; i < len; i++) fa[i] = di.readFloat();
		return fa;
	}

	public static Double[] readDoubleArray(IDataInput di)
	{
		final int len = checkLength(di.readInt());
		final Double[] da = new Double[len];
		for (int i = 0; i < len; i++) da[i] = di.readDouble();
		return da;
	}
}
