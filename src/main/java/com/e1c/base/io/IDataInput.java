/*
 * Reads binary data written by IDataOutput: big-endian primitives, strings as UTF-8 with a 2-byte
 * (short) or 4-byte (long) length, and primitive arrays as an int length, -1 for null, followed by
 * the items. Read errors, an early end of data included, are thrown unchecked. Only the primitive
 * reads need implementing; of(DataInput) adapts a java.io.DataInput, e.g. a DataInputStream.
 */
package com.e1c.base.io;

import com.e1c.base.exception.UncheckedError;

import java.io.DataInput;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public interface IDataInput {
	byte readByte();

	boolean readBoolean();

	short readShort();

	char readChar();

	int readInt();

	long readLong();

	float readFloat();

	double readDouble();

	/** Reads exactly len bytes into b from off. */
	void readFully(byte[] b, int off, int len);

	default String readShortUtf() {
		// readShort is signed, so the mask turns it into the unsigned length 0 to 65535; without
		// it a stored length of 0xFFFF would read as -1 and the array allocation would throw
		// NegativeArraySizeException.
		byte[] b = new byte[readShort() & 0xffff];
		readFully(b, 0, b.length);
		return new String(b, StandardCharsets.UTF_8);
	}

	default String readLongUtf() {
		// The int length is taken as it is, so a negative value makes the allocation throw
		// NegativeArraySizeException instead of meaning null as in the array reads.
		byte[] b = new byte[readInt()];
		readFully(b, 0, b.length);
		return new String(b, StandardCharsets.UTF_8);
	}

	default byte[] readByteArray() {
		int len = readInt();
		// Any negative length gives null, not only -1, while zero gives an empty array, so null
		// and empty arrays stay distinct after a round trip.
		if (len < 0) return null;
		byte[] a = new byte[len];
		readFully(a, 0, len);
		return a;
	}

	default boolean[] readBooleanArray() {
		int len = readInt();
		if (len < 0) return null;
		boolean[] a = new boolean[len];
		// Each item comes from its own readBoolean call, so the layout is the int count followed
		// by count single values in order; the other array reads follow the same pattern with
		// their own item read.
		for (int i = 0; i < len; i++) a[i] = readBoolean();
		return a;
	}

	default short[] readShortArray() {
		int len = readInt();
		if (len < 0) return null;
		short[] a = new short[len];
		for (int i = 0; i < len; i++) a[i] = readShort();
		return a;
	}

	default char[] readCharArray() {
		int len = readInt();
		if (len < 0) return null;
		char[] a = new char[len];
		for (int i = 0; i < len; i++) a[i] = readChar();
		return a;
	}

	default int[] readIntArray() {
		int len = readInt();
		if (len < 0) return null;
		int[] a = new int[len];
		for (int i = 0; i < len; i++) a[i] = readInt();
		return a;
	}

	default long[] readLongArray() {
		int len = readInt();
		if (len < 0) return null;
		long[] a = new long[len];
		for (int i = 0; i < len; i++) a[i] = readLong();
		return a;
	}

	default float[] readFloatArray() {
		int len = readInt();
		if (len < 0) return null;
		float[] a = new float[len];
		for (int i = 0; i < len; i++) a[i] = readFloat();
		return a;
	}

	default double[] readDoubleArray() {
		int len = readInt();
		if (len < 0) return null;
		double[] a = new double[len];
		for (int i = 0; i < len; i++) a[i] = readDouble();
		return a;
	}

	/**
	 * Each method makes the matching DataInput call and rethrows its IOException through
	 * UncheckedError.wrapError; the wrapper keeps no state, so every read advances the wrapped
	 * input directly.
	 */
	static IDataInput of(DataInput in) {
		return new IDataInput() {
			@Override
			public byte readByte() {
				try { return in.readByte(); } catch (IOException e) { throw UncheckedError.wrapError(e); }
			}

			@Override
			public boolean readBoolean() {
				try { return in.readBoolean(); } catch (IOException e) { throw UncheckedError.wrapError(e); }
			}

			@Override
			public short readShort() {
				try { return in.readShort(); } catch (IOException e) { throw UncheckedError.wrapError(e); }
			}

			@Override
			public char readChar() {
				try { return in.readChar(); } catch (IOException e) { throw UncheckedError.wrapError(e); }
			}

			@Override
			public int readInt() {
				try { return in.readInt(); } catch (IOException e) { throw UncheckedError.wrapError(e); }
			}

			@Override
			public long readLong() {
				try { return in.readLong(); } catch (IOException e) { throw UncheckedError.wrapError(e); }
			}

			@Override
			public float readFloat() {
				try { return in.readFloat(); } catch (IOException e) { throw UncheckedError.wrapError(e); }
			}

			@Override
			public double readDouble() {
				try { return in.readDouble(); } catch (IOException e) { throw UncheckedError.wrapError(e); }
			}

			@Override
			public void readFully(byte[] b, int off, int len) {
				// DataInput.readFully throws EOFException when the input ends before len bytes
				// arrive, and that also leaves here unchecked.
				try { in.readFully(b, off, len); } catch (IOException e) { throw UncheckedError.wrapError(e); }
			}
		};
	}
}
