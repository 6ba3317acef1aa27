/*
 * Writes binary data for IDataInput: big-endian primitives, strings as UTF-8 with a 2-byte (short)
 * or 4-byte (long) length, and primitive arrays as an int length, -1 for null, followed by the
 * items. Write errors are thrown unchecked. Only the primitive writes need implementing;
 * of(DataOutput) adapts a java.io.DataOutput, e.g. a DataOutputStream, and flushes it when it is
 * also a Flushable.
 */
package com.e1c.base.io;

import com.e1c.base.exception.UncheckedError;

import java.io.DataOutput;
import java.io.Flushable;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public interface IDataOutput {
	/** Writes the low 8 bits of v. */
	void writeByte(int v);

	void writeBoolean(boolean v);

	/** Writes the low 16 bits of v. */
	void writeShort(int v);

	void writeChar(int v);

	void writeInt(int v);

	void writeLong(long v);

	void writeFloat(float v);

	void writeDouble(double v);

	void write(byte[] b, int off, int len);

	void flush();

	/** The UTF-8 form of s may take at most 65535 bytes. */
	default void writeShortUtf(String s) {
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		if (b.length > 0xffff) throw new IllegalArgumentException("String too long for a short UTF: " + b.length + " bytes");
		writeShort(b.length);
		write(b, 0, b.length);
	}

	default void writeLongUtf(String s) {
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		writeInt(b.length);
		write(b, 0, b.length);
	}

	default void writeByteArray(byte[] a) {
		if (a == null) { writeInt(-1); return; }
		writeInt(a.length);
		write(a, 0, a.length);
	}

	default void writeBooleanArray(boolean[] a) {
		if (a == null) { writeInt(-1); return; }
		writeInt(a.length);
		for (boolean v : a) writeBoolean(v);
	}

	default void writeShortArray(short[] a) {
		if (a == null) { writeInt(-1); return; }
		writeInt(a.length);
		for (short v : a) writeShort(v);
	}

	default void writeCharArray(char[] a) {
		if (a == null) { writeInt(-1); return; }
		writeInt(a.length);
		for (char v : a) writeChar(v);
	}

	default void writeIntArray(int[] a) {
		if (a == null) { writeInt(-1); return; }
		writeInt(a.length);
		for (int v : a) writeInt(v);
	}

	default void writeLongArray(long[] a) {
		if (a == null) { writeInt(-1); return; }
		writeInt(a.length);
		for (long v : a) writeLong(v);
	}

	default void writeFloatArray(float[] a) {
		if (a == null) { writeInt(-1); return; }
		writeInt(a.length);
		for (float v : a) writeFloat(v);
	}

	default void writeDoubleArray(double[] a) {
		if (a == null) { writeInt(-1); return; }
		writeInt(a.length);
		for (double v : a) writeDouble(v);
	}

	static IDataOutput of(DataOutput out) {
		return new IDataOutput() {
			@Override
			public void writeByte(int v) {
				try { out.writeByte(v); } catch (IOException e) { throw UncheckedError.wrapError(e); }
			}

			@Override
			public void writeBoolean(boolean v) {
				try { out.writeBoolean(v); } catch (IOException e) { throw UncheckedError.wrapError(e); }
			}

			@Override
			public void writeShort(int v) {
				try { out.writeShort(v); } catch (IOException e) { throw UncheckedError.wrapError(e); }
			}

			@Override
			public void writeChar(int v) {
				try { out.writeChar(v); } catch (IOException e) { throw UncheckedError.wrapError(e); }
			}

			@Override
			public void writeInt(int v) {
				try { out.writeInt(v); } catch (IOException e) { throw UncheckedError.wrapError(e); }
			}

			@Override
			public void writeLong(long v) {
				try { out.writeLong(v); } catch (IOException e) { throw UncheckedError.wrapError(e); }
			}

			@Override
			public void writeFloat(float v) {
				try { out.writeFloat(v); } catch (IOException e) { throw UncheckedError.wrapError(e); }
			}

			@Override
			public void writeDouble(double v) {
				try { out.writeDouble(v); } catch (IOException e) { throw UncheckedError.wrapError(e); }
			}

			@Override
			public void write(byte[] b, int off, int len) {
				try { out.write(b, off, len); } catch (IOException e) { throw UncheckedError.wrapError(e); }
			}

			@Override
			public void flush() {
				if (out instanceof Flushable) {
					try { ((Flushable) out).flush(); } catch (IOException e) { throw UncheckedError.wrapError(e); }
				}
			}
		};
	}
}
