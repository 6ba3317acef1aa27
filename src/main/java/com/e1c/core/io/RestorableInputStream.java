/*
 * Records everything read from a source stream so the data can be replayed later. Bytes are
 * fetched into a buffer that starts at initBufferSize and grows toward maxBufferSize; once it
 * holds maxBufferSize bytes it is written to a temporary file named by the supplier and reused
 * from the start. restore() ends this stream and returns the recorded bytes followed by the unread
 * rest of the source. mark and reset work only within the current buffer and are invalidated by
 * each spill; close writes out, closes and deletes the temp file and closes the source.
 */
package com.e1c.core.io;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Objects;
import java.util.function.Supplier;

public class RestorableInputStream extends InputStream {
	protected final InputStream is;
	protected OutputStream os = null;
	protected final Supplier<String> tempFilePathSupplier;
	protected String tempFilePath = null;
	protected byte[] buffer;
	protected int bufIndex = 0;
	protected int markPos = -1;
	protected int nFilled = 0;
	protected final int readPortionSize;
	protected final int maxBufferSize;
	protected long nWrote = 0;
	protected volatile boolean closed = false;


	public RestorableInputStream(InputStream is, int initBufferSize, int maxBufferSize,
			Supplier<String> tempFilePathSupplier) {

		super();
		this.is = Objects.requireNonNull(is);
		this.tempFilePathSupplier = Objects.requireNonNull(tempFilePathSupplier);
		if (initBufferSize < 1) {
			throw new IllegalArgumentException("The 'initBufferSize' can not be less than 1.");
		}
		if (maxBufferSize <= initBufferSize) {
			throw new IllegalArgumentException("The 'maxBufferSize' mus be greater than 'initBufferSize'.");
		}
		this.readPortionSize = initBufferSize;
		this.maxBufferSize = maxBufferSize;
		this.buffer = new byte[initBufferSize];
		this.bufIndex = 0;
		this.nFilled = 0;
	}


	/**
	 * Sets closed first so this stream stops fetching from the source; with a temp file the
	 * remaining buffer is appended to it before the file is reopened for reading, otherwise the
	 * filled part of the buffer is replayed directly. Bytes fetched from the source but not yet
	 * read by the caller are included too.
	 */
	public synchronized InputStream restore() throws IOException {
		InputStream result = null;
		this.closed = true;
		
		if (this.os != null) {
			this.writeBuffer();
			this.os.flush();
			this.os.close();
			this.buffer = new byte[0];
			result = concatStreams(openTempFile(), this.is);
		}
		else {
			final ByteArrayInputStream bis = new ByteArrayInputStream(this.buffer, 0, this.nFilled);
			this.buffer = new byte[0];
			this.bufIndex = 0;
			this.nFilled = 0;
			result = concatStreams(bis, this.is);
		}
		
		return result;
	}


	public final int getMaxBufferSize() {
		return this.maxBufferSize;
	}
	
	
	public final int getBufferCapacity() {
		return this.buffer.length;
	}


	public boolean hasTempFile() {
		return tempFilePath != null && (new File(this.tempFilePath)).exists();
	}


	protected InputStream concatStreams(InputStream is1, InputStream is2) {
		return new ConcatenatedInputStream(is1, is2);
	}


	protected InputStream openTempFile() throws FileNotFoundException {
		// The read buffer is no larger than the written data and is capped at 8 KiB, e.g. 3000
		// written bytes give a 3000-byte buffer.
		int tempBufferSize = this.nWrote < 8 * 1024 ? (int) this.nWrote : 8 * 1024;

		return new TempFileInputStream(tempFilePath, tempBufferSize);
	}


	@Override
	public int read() throws IOException {
		if (this.bufIndex < this.nFilled) {
			return this.buffer[this.bufIndex++] & 0xFF;
		}
		else if (this.closed) {
			return -1;
		}
		
		// A full buffer is spilled to the temp file, which resets nFilled and bufIndex to 0 and
		// drops any mark.
		if (this.nFilled >= this.maxBufferSize) {
			this.writeBuffer();
		}
		
		this.ensureCapacity(this.nFilled + this.readPortionSize);
		// Here bufIndex equals nFilled, so new bytes are appended right after those already
		// recorded, at most readPortionSize at a time.
		final int nRead = is.read(this.buffer, this.bufIndex, Math.min(this.buffer.length - this.bufIndex, this.readPortionSize));
		if (nRead <= 0) {
			return -1;
		}

		this.nFilled += nRead;
		
		if (this.bufIndex < this.nFilled) {
			return this.buffer[this.bufIndex++] & 0xFF;
		}
		else {
			return -1;
		}
	}


	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int nRead = 0;
		while (nRead < len) {
			if (this.bufIndex < this.nFilled) {
				int mayRead = Math.min(this.nFilled - this.bufIndex, len - nRead);
				System.arraycopy(this.buffer, this.bufIndex, b, off, mayRead);
				this.bufIndex += mayRead;
				nRead += mayRead;
				off += mayRead;
			}
			
			if (nRead == len) {
				return nRead;
			}
			else if (this.closed) {
				return -1;
			}
			
			if (this.nFilled >= this.maxBufferSize) {
				this.writeBuffer();
			}
			
			this.ensureCapacity(this.nFilled + this.readPortionSize);
			
			int nr = is.read(this.buffer, this.bufIndex, Math.min(this.buffer.length - this.bufIndex, this.readPortionSize));
			if (nr < 0) {
				return nRead == 0 ? -1 : nRead;
			}
			else if (nr == 0) {
				return nRead;
			}
			else {
				this.nFilled += nr;
			}
		}
		
		return nRead;
	}


	@Override
	public int available() throws IOException {
		// Unread buffered bytes plus whatever the source reports as available.
		return this.nFilled - this.bufIndex + this.is.available();
	}


	protected void ensureCapacity(int capacity) {
		if (capacity > this.buffer.length) {
			// Doubles the buffer up to maxBufferSize but always reaches the requested capacity,
			// e.g. length 1024, max 4096 and a request of 2048 give 2048; with length 4096,
			// nFilled 4000 and a 1024 portion, the request of 5024 exceeds the cap and is used as
			// is.
			int newCap = Math.max(Math.min(this.buffer.length * 2, this.maxBufferSize), capacity);
			byte[] tmp = new byte[newCap];
			System.arraycopy(this.buffer, 0, tmp, 0, this.buffer.length);
			this.buffer = tmp;
		}
	}


	protected void writeBuffer() throws IOException {
		this.createOutputStream();
		// With no temp file the buffer keeps all recorded bytes and grows past maxBufferSize.
		if (this.os == null) {
			return;
		}
		this.os.write(this.buffer, 0, this.nFilled);
		this.os.flush();
		this.nWrote += this.nFilled;
		this.markPos = -1;
		this.nFilled = 0;
		this.bufIndex = 0;
	}


	protected void createOutputStream() throws FileNotFoundException {
		if (this.os != null) {
			return;
		}
		this.tempFilePath = this.tempFilePathSupplier.get();
		// A null or empty path from the supplier leaves tempFilePath null and opens no file.
		if (this.tempFilePath == null || this.tempFilePath.isEmpty()) {
			this.tempFilePath = null;
		}
		else {
			os = new FileOutputStream(this.tempFilePath);
		}
	}


	@Override
	public synchronized void mark(int readlimit) {
		// A mark holds only until the buffer is spilled, so readlimit may not exceed the room left
		// before maxBufferSize, e.g. max 4096 and bufIndex 1000 allow at most 3096.
		int canRead = this.maxBufferSize - this.bufIndex;
		if (readlimit > canRead) {
			throw new IllegalArgumentException(
					"This stream can give only " + canRead + " bytes before the mark position becomes invalid.");
		}
		this.markPos = this.bufIndex;
	}


	@Override
	public synchronized void reset() throws IOException {
		if (this.markPos < 0) {
			throw new IOException("Can not reset the stream to marked position. It became invalid.");
		}
		this.bufIndex = this.markPos;
	}


	@Override
	public boolean markSupported() {
		return true;
	}


	@Override
	public synchronized void close() throws IOException {
		if (this.closed) {
			return;
		}
		
		this.closed = true;
		
		try {
			if (this.os != null) {
				this.writeBuffer();
				this.os.close();
				this.os = null;
			}

			if (this.tempFilePath != null) {
				File file = new File(this.tempFilePath);
				file.delete();
				this.tempFilePath = null;
			}
		}
		catch (Throwable e) {
			try {
				this.is.close();
			}
			catch (Throwable t) {
				e.addSuppressed(t);
			}
			throw e;
		}

		this.buffer = new byte[0];
		this.bufIndex = 0;
		this.nFilled = 0;
		this.is.close();
	}

}
