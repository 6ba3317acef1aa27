/*
 * Writes objects in the marked format that ObjectReader reads: null, strings, boxed primitives,
 * BigInteger, BigDecimal, primitive arrays, arrays of objects item by item, and any other object as
 * marker 1, its class id and the data of the serializer registered for its type (a type with none
 * raises SerializeException). Also holds the static helpers shared by the readers.
 */
package com.e1c.core.serializer;

import com.e1c.base.exception.SerializeException;
import com.e1c.base.io.IDataInput;
import com.e1c.base.io.IDataOutput;
import com.e1c.base.serializer.IClassIds;
import com.e1c.base.serializer.IObjectSerializer;
import com.e1c.base.serializer.IObjectSerializers;
import com.e1c.meta.Threadsafe;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Objects;

@Threadsafe
public class Serializer
{
	protected final IClassIds classIds;
	protected final IObjectSerializers serializers;

	public Serializer(IClassIds classIds, IObjectSerializers serializers)
	{
		this.classIds = Objects.requireNonNull(classIds);
		this.serializers = Objects.requireNonNull(serializers);
	}

	public void writeObject(IDataOutput out, Object obj)
	{
		if (obj == null) out.writeByte(0);
		else if (obj instanceof String) writeString(out, (String)obj);
		else if (obj instanceof Byte) { out.writeByte(32); out.writeByte((Byte)obj); }
		else if (obj instanceof Boolean) { out.writeByte(33); out.writeBoolean((Boolean)obj); }
		else if (obj instanceof Short) { out.writeByte(34); out.writeShort((Short)obj); }
		else if (obj instanceof Character) { out.writeByte(35); out.writeChar((Character)obj); }
		else if (obj instanceof Integer) { out.writeByte(36); out.writeInt((Integer)obj); }
		else if (obj instanceof Long) { out.writeByte(37); out.writeLong((Long)obj); }
		else if (obj instanceof Float) { out.writeByte(38); out.writeFloat((Float)obj); }
		else if (obj instanceof Double) { out.writeByte(39); out.writeDouble((Double)obj); }
		else if (obj instanceof BigInteger) { out.writeByte(40); writeBigInteger(out, (BigInteger)obj); }
		else if (obj instanceof BigDecimal) { out.writeByte(41); writeBigDecimal(out, (BigDecimal)obj); }
		else if (obj instanceof Object[]) writeArrayOfObjects(out, (Object[])obj);
		else if (obj.getClass().isArray()) writePrimitiveArray(out, obj);
		else writeOtherObject(out, obj);
	}

	protected void writeString(IDataOutput out, String s)
	{
		// Up to 21845 chars the UTF-8 form surely fits the 2-byte length of a short string.
		if (s.length() <= 0xffff / 3) { out.writeByte(2); out.writeShortUtf(s); }
		else { out.writeByte(3); out.writeLongUtf(s); }
	}

	// Marker 4: component class id, length, sub type 0, then every item as an object.
	protected void writeArrayOfObjects(IDataOutput out, Object[] arr)
	{
		out.writeByte(4);
		out.writeInt(classIds.getId(arr.getClass().getComponentType()));
		out.writeInt(arr.length);
		out.writeByte(0);
		for (Object item : arr) writeObject(out, item);
	}

	// Marker 6 and item types 16..23 in the order byte, boolean, short, char, int, long, float, double.
	protected void writePrimitiveArray(IDataOutput out, Object arr)
	{
		out.writeByte(6);
		if (arr instanceof byte[]) { out.writeByte(16); out.writeByteArray((byte[])arr); }
		else if (arr instanceof boolean[]) { out.writeByte(17); out.writeBooleanArray((boolean[])arr); }
		else if (arr instanceof short[]) { out.writeByte(18); out.writeShortArray((short[])arr); }
		else if (arr instanceof char[]) { out.writeByte(19); out.writeCharArray((char[])arr); }
		else if (arr instanceof int[]) { out.writeByte(20); out.writeIntArray((int[])arr); }
		else if (arr instanceof long[]) { out.writeByte(21); out.writeLongArray((long[])arr); }
		else if (arr instanceof float[]) { out.writeByte(22); out.writeFloatArray((float[])arr); }
		else { out.writeByte(23); out.writeDoubleArray((double[])arr); }
	}

	protected void writeOtherObject(IDataOutput out, Object obj)
	{
		IObjectSerializer ser;
		try {
			ser = serializers.getSerializer(obj.getClass());
		} catch (ClassNotFoundException e) {
			throw new SerializeException(e.getMessage(), e);
		}
		out.writeByte(1);
		out.writeInt(classIds.getId(obj.getClass()));
		ser.serialize(out, obj);
	}

	public static void checkMarker(byte marker, int expected)
	{
		if (marker != expected)
			throw new SerializeException("Unexpected marker '" + marker + "', expected '" + expected + "'");
	}

	// A BigInteger is its two's-complement bytes as a byte array.
	public static void writeBigInteger(IDataOutput out, BigInteger v)
	{
		out.writeByteArray(v.toByteArray());
	}

	public static BigInteger readBigInteger(IDataInput di)
	{
		return new BigInteger(di.readByteArray());
	}

	// A BigDecimal is its unscaled value followed by the int scale.
	public static void writeBigDecimal(IDataOutput out, BigDecimal v)
	{
		writeBigInteger(out, v.unscaledValue());
		out.writeInt(v.scale());
	}

	public static BigDecimal readBigDecimal(IDataInput di)
	{
		BigInteger unscaled = readBigInteger(di);
		return new BigDecimal(unscaled, di.readInt());
	}
}
