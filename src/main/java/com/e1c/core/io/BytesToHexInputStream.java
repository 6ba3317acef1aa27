/*
 * Reads the bytes of another stream as hex text: two upper-case hex digits (ASCII bytes) per
 * source byte. Closing it closes the source.
 */
package com.e1c.core.io;

import java.io.IOException;
import java.io.InputStream;

public class BytesToHexInputStream extends InputStream {
	private static final byte[] DIGITS = "0123456789ABCDEF".getBytes();

	protected final InputStream source;
	/** The low digit of the last source byte when it is still to be read, or -1. */
	protected int pendingDigit = -1;

	public BytesToHexInputStream(InputStream source) {
		this.source = source;
	}

	@Override
	public int read() throws IOException {
		if (this.pendingDigit >= 0) {
			int d = this.pendingDigit;
			this.pendingDigit = -1;
			return d;
		}
		int b = this.source.read();
		if (b < 0) {
			return -1;
		}
		this.pendingDigit = DIGITS[b & 0x0F];
		return DIGITS[b >>> 4];
	}

	@Override
	public void close() throws IOException {
		this.source.close();
	}
}
