/*
 * Reads a char sequence as the bytes of the given charset, encoding it piece by piece as the
 * bytes are read, so the whole text is never copied into one byte array.
 */
package com.e1c.core.io;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;

public class CharsInputStream extends InputStream {
	protected final CharBuffer chars;
	protected final CharsetEncoder encoder;
	protected final ByteBuffer bytes = ByteBuffer.allocate(512);
	protected boolean flushed = false;

	public CharsInputStream(CharSequence text, Charset charset) {
		this.chars = CharBuffer.wrap(text);
		this.encoder = charset.newEncoder();
		this.bytes.flip();
	}

	@Override
	public int read() throws IOException {
		if (!fill()) {
			return -1;
		}
		return this.bytes.get() & 0xFF;
	}

	@Override
	public int read(byte[] buf, int off, int len) throws IOException {
		if (len == 0) {
			return 0;
		}
		if (!fill()) {
			return -1;
		}
		int n = Math.min(len, this.bytes.remaining());
		this.bytes.get(buf, off, n);
		return n;
	}

	/** Encodes more chars when the buffer is used up; false at the end of the text. */
	protected boolean fill() throws CharacterCodingException {
		while (!this.bytes.hasRemaining()) {
			if (this.flushed) {
				return false;
			}
			this.bytes.clear();
			CoderResult res = this.encoder.encode(this.chars, this.bytes, true);
			if (res.isError()) {
				res.throwException();
			}
			if (!this.chars.hasRemaining() && res.isUnderflow()) {
				res = this.encoder.flush(this.bytes);
				this.flushed = res.isUnderflow();
			}
			this.bytes.flip();
		}
		return true;
	}
}
