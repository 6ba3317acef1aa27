/*
 * Turns an encoder that works on output streams into an input stream: raw bytes are pulled from
 * inputStream in chunks of up to 512, written through the encoder, and the encoded bytes that land
 * in the in-memory bufferStream are handed to readers, with bufferPos marking how far that buffer
 * has been consumed. Each refill discards the previous buffer contents. At end of input the
 * encoder is flushed and closed so its final bytes still reach the buffer.
 */
package com.e1c.core.io;

import com.e1c.core.Close;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;

public class OutputEncoderAsInputStream extends InputStream {
	protected InputStream inputStream;
	protected OutputStream outputStream;
	protected ByteArrayOutputStreamEx bufferStream = new ByteArrayOutputStreamEx(512);
	protected byte[] tempBuffer = new byte[512];
	protected int bufferPos = 0;
	protected AtomicBoolean closed = new AtomicBoolean();

	public OutputEncoderAsInputStream(InputStream inputStream, Function<OutputStream, OutputStream> encoder) {
		this.inputStream = Objects.requireNonNull(inputStream);
		// The encoder wraps bufferStream, so everything it emits is collected there for the read
		// methods.
		this.outputStream = encoder.apply(this.bufferStream);
	}

	@Override
	public int read(byte[] buf, int off, int len) throws IOException {
		if (len == 0) {
			return 0;
		}

		int nRead = 0;
		while (len > 0) {
			if (this.bufferPos >= this.bufferStream.size()) {
				if (!fillBufferStream()) {
					// Bytes already copied in this call are returned first; -1 is reported only
					// when nothing was copied.
					return nRead == 0 ? -1 : nRead;
				}
			}

			int nCopy = Math.min(bufferStream.size() - this.bufferPos, len);
			System.arraycopy(bufferStream.getBuffer(), this.bufferPos, buf, off, nCopy);
			off += nCopy;
			len -= nCopy;
			this.bufferPos += nCopy;
			nRead += nCopy;
		}
		
		return nRead;
	}

	@Override
	public int read() throws IOException {
		if (this.bufferPos < this.bufferStream.size()) {
			byte value = bufferStream.getByte(this.bufferPos++);
			return value & 0xff;
		}
		else if (fillBufferStream()) {
			byte value = bufferStream.getByte(this.bufferPos++);
			return value & 0xff;
		}
		else {
			return -1;
		}
	}

	
	protected boolean fillBufferStream() throws IOException {
		this.bufferStream.reset();
		this.bufferPos = 0;
		// An encoder may hold input back, e.g. a deflater, so reading goes on until it emits
		// something or the input ends.
		while (this.bufferStream.size() == 0) {
			int bytesRead = this.inputStream.read(tempBuffer, 0, tempBuffer.length);
			if (bytesRead != -1) {
				this.outputStream.write(tempBuffer, 0, bytesRead);
			}
			else {
				this.outputStream.flush();
				this.outputStream.close();
				break;
			}
		}
		return this.bufferStream.size() > 0;
	}
	
	
	@Override
	public void close() throws IOException {
		// compareAndSet lets only the first close call release both streams, even across threads.
		if (closed.compareAndSet(false, true)) {
			Close.closeAll(inputStream, outputStream);
		}
	}
}
