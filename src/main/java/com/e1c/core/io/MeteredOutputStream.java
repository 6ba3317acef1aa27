/*
 * Passes bytes through to another stream and counts them, starting from a given count, e.g. the
 * size a file already had when opened for appending.
 */
package com.e1c.core.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class MeteredOutputStream extends FilterOutputStream {
	protected long written;

	public MeteredOutputStream(OutputStream out, long alreadyWritten) {
		super(out);
		this.written = alreadyWritten;
	}

	/** The starting count plus every byte written through this stream. */
	public long writtenBytes() {
		return written;
	}

	@Override
	public void write(int b) throws IOException {
		out.write(b);
		written++;
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		out.write(b, off, len);
		written += len;
	}
}
