/*
 * Writes objects through a shared SerializeSupport into a byte array and reads them back in the
 * same order, checking both values and concrete types. Custom serializers are added to the same
 * support's registry. Errors are expected for unknown classes, for conflicting registrations and
 * for input that cannot be decoded.
 */
package com.e1c.core.serializer;

import com.e1c.base.exception.SerializeException;
import com.e1c.base.io.IDataInput;
import com.e1c.base.io.IDataOutput;
import com.e1c.base.serializer.IObjectSerializer;
import com.e1c.core.collection.En;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.jupiter.api.Assertions.*;

class SerializersTest
{
    /**
     * JUnit creates a fresh test instance per test method by default, so the Point serializer
     * registered in one test does not carry over to the other.
     */
    final SerializeSupport support = new SerializeSupport();

    /**
     * Every object goes into one stream in argument order. The flush is needed before the bytes
     * are taken, or data still buffered would be missing.
     */
    byte[] write(Object... objects)
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        IDataOutput out = IDataOutput.of(new DataOutputStream(bytes));
        for (Object obj : objects)
            support.objWriter.writeObject(out, obj);
        out.flush();
        return bytes.toByteArray();
    }

    static IDataInput in(byte[] bytes)
    {
        return IDataInput.of(new DataInputStream(new ByteArrayInputStream(bytes)));
    }

    @Test
    void valuesMapsArraysAndStreamsComeBackAsWritten() throws Exception
    {
        Map<Object, Object> map = new LinkedHashMap<>();
        map.put("n", 1);
        map.put(2L, new BigDecimal("3.25"));
        map.put("nested", new TreeMap<>(Map.of("k", "v")));
        Object[] values = {"text", 'c', null, new int[] {1, 2}};
        // A stream and a trailing null are written after the map and the array, and each comes
        // back from a separate readObject call.
        byte[] data = write(map, values, new ByteArrayInputStream(new byte[] {5, 6, 7}), null);

        IDataInput in = in(data);
        Object readMap = support.objReader.readObject(in);
        // The concrete map class survives the round trip, not just the entries.
        assertEquals(LinkedHashMap.class, readMap.getClass());
        assertEquals(map, readMap);
        Object[] readValues = (Object[])support.objReader.readObject(in);
        // The first three elements are compared as a list, because the int array needs an
        // element-wise check.
        assertEquals(Arrays.asList("text", 'c', null), Arrays.asList(readValues).subList(0, 3));
        assertArrayEquals(new int[] {1, 2}, (int[])readValues[3]);
        // The stream's bytes are written out and come back as a readable InputStream.
        assertArrayEquals(new byte[] {5, 6, 7}, ((InputStream)support.objReader.readObject(in)).readAllBytes());
        assertNull(support.objReader.readObject(in));
    }

    public static class Point { int x, y; }

    public static class PointSerializer implements IObjectSerializer
    {
        /**
         * The registry reads this static method to learn which classes the serializer handles.
         */
        public static Enumeration<Class<?>> getSupportedClasses() { return En.fromArray(Point.class); }
        @Override public void serialize(IDataOutput out, Object obj) { out.writeInt(((Point)obj).x); out.writeInt(((Point)obj).y); }
        @Override public Object deserialize(IDataInput in) { Point p = new Point(); p.x = in.readInt(); p.y = in.readInt(); return p; }
    }

    /**
     * Inherits Point's read and write code but claims Map, and the test below expects the registry
     * to reject it.
     */
    public static class OtherMapSerializer extends PointSerializer
    {
        public static Enumeration<Class<?>> getSupportedClasses() { return En.fromArray(Map.class); }
    }

    @Test
    void registryFindsSerializersAndRejectsWhatItCannotRead() throws Exception
    {
        support.serializers.addSerializer(PointSerializer.class);
        Point p = new Point();
        p.x = 3;
        p.y = -4;
        Point back = (Point)support.objReader.readObject(in(write(p)));
        assertEquals(3, back.x);
        assertEquals(-4, back.y);

        assertThrows(SerializeException.class, () -> support.serializers.addSerializer(OtherMapSerializer.class));
        // Thread has no serializer, which is reported as ClassNotFoundException.
        assertThrows(ClassNotFoundException.class, () -> support.serializers.getSerializer(Thread.class));
        // A plain Object cannot be written.
        assertThrows(SerializeException.class, () -> write(new Object()));
        assertThrows(SerializeException.class, () -> support.objReader.readObject(in(new byte[] {99})));
        // Both malformed byte sequences must fail as SerializeException rather than some other
        // exception.
        assertThrows(SerializeException.class, () -> support.objReader.readObject(in(new byte[] {1, 0, 0, 0, 77})));
    }
}
