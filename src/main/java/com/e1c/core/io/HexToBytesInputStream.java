/*
 * Reads hex text as the bytes it stands for, two hex digits (either case) per byte. Text of odd
 * length or with a char that is not a hex digit fails with an IOException when reached.
 */
package com.e1c.core.io;

import java.io.IOException;
import java.io.InputStream;

public class HexToBytesInputStream extends InputStream {
	protected final CharSequence hex;
	protected int pos = 0;

	public HexToBytesInputStream(CharSequence hex) {
		this.hex = hex;
	}

	@Override
	public int read() throws IOException {
		if (this.pos >= this.hex.length()) {
			return -1;
		}
		if (this.pos + 1 >= this.hex.length()) {
			throw new IOException("Odd number of hex digits");
		}
		int hi = digit(this.hex.charAt(this.pos));
		int lo = digit(this.hex.charAt(this.pos + 1));
		this.pos += 2;
		return (hi << 4) | lo;
	}

	@Override
	public int available() {
		return (this.hex.length() - this.pos) / 2;
	}

	private int digit(char c) throws IOException {
		int d = Character.digit(c, 16);
		if (d < 0) {
			throw new IOException("Not a hex digit at " + this.pos + ": '" + c + "'");
		}
		return d;
	}
}
