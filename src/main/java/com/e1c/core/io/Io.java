/*
 * Static helpers for byte and text I/O: buffering wrappers that pass null and already-buffered
 * streams through, chunked text writing through a caller-supplied char buffer, whole-content text
 * and line reading and writing, adapters between streams and enumerations, a seeded pseudo-random
 * byte stream, and stream copying. Each path-based method opens a file stream in
 * try-with-resources, delegates to its stream-based overload and rethrows IOException unchecked
 * through UncheckedError.wrapError. The stream-based writers flush but leave the passed stream
 * open, as does readAllText(InputStream, Charset), while the readAllLines(InputStream...)
 * overloads close it together with their reader.
 */
package com.e1c.core.io;

import com.e1c.base.collection.CloseableEnumeration;
import com.e1c.base.exception.IoException;
import com.e1c.base.exception.UncheckedError;
import com.e1c.core.Close;
import com.e1c.core.collection.LineList;
import com.e1c.core.math.Rnd;
import com.e1c.core.text.Str;
import com.e1c.meta.PassNull;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.List;
import java.util.NoSuchElementException;

public class Io {
	/**
	 * Size used by the one-argument tryWrapToBufferedStream overloads; it is not final, so
	 * changing it affects every later wrap.
	 */
	protected static int DEFAULT_BUFFER_SIZE = 8192;


	/* Stream */

	protected static class EmptyStream {
		/**
		 * Held in a nested class so the shared empty stream is created on first use; isEmptyStream
		 * tests identity, so only this instance counts as empty, not any other stream that happens
		 * to have no bytes.
		 */
		protected static InputStream instance = new ByteArrayInputStream(new byte[0]);
	}

	public static InputStream emptyStream() {
		return EmptyStream.instance;
	}

	public static boolean isEmptyStream(InputStream is) {
		return is == EmptyStream.instance;
	}


	@PassNull
	public static BufferedInputStream tryWrapToBufferedStream(InputStream is) {
		return tryWrapToBufferedStream(is, DEFAULT_BUFFER_SIZE);
	}


	@PassNull
	public static BufferedInputStream tryWrapToBufferedStream(InputStream is, int bufferSize) {
		// An already buffered stream comes back as is, so bufferSize is ignored for it; null is
		// passed through unchanged.
		if (is instanceof BufferedInputStream) {
			return (BufferedInputStream) is;
		}
		else if (is == null) {
			return null;
		}
		else {
			return new BufferedInputStream(is, bufferSize);
		}
	}


	@PassNull
	public static BufferedOutputStream tryWrapToBufferedStream(OutputStream os) {
		return tryWrapToBufferedStream(os, DEFAULT_BUFFER_SIZE);
	}


	@PassNull
	public static BufferedOutputStream tryWrapToBufferedStream(OutputStream os, int bufferSize) {
		// Same rule as the input overload: an existing BufferedOutputStream is returned unchanged
		// with bufferSize ignored, and null is passed through.
		if (os instanceof BufferedOutputStream) {
			return (BufferedOutputStream) os;
		}
		else if (os == null) {
			return null;
		}
		else {
			return new BufferedOutputStream(os, bufferSize);
		}
	}


	/* Text writing */

	public static void appendText(CharSequence text, Writer out, char[] buffer) {
		appendText(text, 0, text.length(), out, buffer);
	}

	
	/**
	 * Copies text[start, end) through the buffer in chunks of at most buffer.length chars, e.g.
	 * 10000 chars with a 4096-char buffer go out as 4096, 4096 and 1808. The buffer must be
	 * non-empty whenever start < end, since nCopy would stay 0 and start would not advance. The
	 * writer is not flushed here.
	 */
	public static void appendText(CharSequence text, int start, int end, Writer out, char[] buffer) {
		try {
			int nCopy;
			while (start < end) {
				nCopy = Math.min(buffer.length, end - start);
				Str.copyChars(text, start, buffer, 0, nCopy);
				out.write(buffer, 0, nCopy);
				start += nCopy;
			}
		}
		catch (IOException e) {
			throw new IoException(e);
		}
	}


	public static void appendAllText(String filePath, CharSequence text) {
		appendAllText(filePath, StandardCharsets.UTF_8, text);
	}


	public static void appendAllText(String filePath, Charset charset, CharSequence text) {
		writeAllText(filePath, charset, true, text);
	}


	public static void writeAllText(String filePath, Charset charset, CharSequence text) {
		writeAllText(filePath, charset, false, text);
	}


	public static void writeAllText(String filePath, CharSequence text) {
		writeAllText(filePath, StandardCharsets.UTF_8, text);
	}


	/**
	 * With append false an existing file is truncated, with true the text goes to its end; the
	 * file stream is closed when the try block ends, after writeAllText has flushed its writer.
	 */
	private static void writeAllText(String filePath, Charset charset, boolean append, CharSequence text) {
		try (FileOutputStream fo = new FileOutputStream(filePath, append)) {
			writeAllText(fo, charset, text);
		}
		catch (FileNotFoundException e) {
			throw UncheckedError.wrapError(e);
		}
		catch (IOException e) {
			throw UncheckedError.wrapError(e);
		}
	}


	public static void writeAllText(OutputStream out, Charset charset, CharSequence text) {
		try  {
			OutputStreamWriter writer = new OutputStreamWriter(out, charset);
			// The buffer is twice the text length, capped at 4096 chars, e.g. 100 chars give a
			// 200-char buffer; empty text gives a zero-length buffer, which is harmless because
			// appendText then never enters its loop.
			char[] buffer = new char[Math.min(4096, text.length() * 2)];
			appendText(text, 0, text.length(), writer, buffer);
			// Flushing pushes the encoded bytes into out; the writer is not closed, so out stays
			// open for the caller.
			writer.flush();
		}
		catch (IOException e) {
			throw new IoException(e);
		}
	}


	public static void writeAllText(OutputStream out, String charset, CharSequence text) {
		// A null charset name falls back to UTF-8; an unknown name makes Charset.forName throw.
		writeAllText(out, charset != null ? Charset.forName(charset) : StandardCharsets.UTF_8, text);
	}


	public static void writeAllLines(String filePath, Enumeration<String> lines, Charset charset) {
		// Lines are separated by CRLF by default.
		writeAllLines(filePath, lines, charset, "\r\n");
	}


	public static void writeAllLines(String filePath, Enumeration<String> lines, Charset charset, String newLine) {
		try (OutputStream os = new FileOutputStream(filePath)) {
			writeAllLines(os, lines, charset, newLine);
		}
		catch (FileNotFoundException e) {
			throw UncheckedError.wrapError(e);
		}
		catch (IOException e) {
			throw UncheckedError.wrapError(e);
		}
	}


	public static void writeAllLines(OutputStream out, Enumeration<String> lines, Charset charset, String newLine) {
		// Wrapping adds a buffer unless out already is one; both the writer and the wrapper are
		// flushed because neither is closed, otherwise bytes could stay behind in the
		// BufferedOutputStream.
		out = tryWrapToBufferedStream(out);
		OutputStreamWriter writer = new OutputStreamWriter(out, charset);
		try  {
			String nextLine;
			// The separator follows every line, including the last one; an empty separator writes
			// the lines back to back.
			if (newLine.isEmpty()) {
				while (lines.hasMoreElements()) {
					nextLine = lines.nextElement();
					writer.write(nextLine, 0, nextLine.length());
				}
			}
			else {
				while (lines.hasMoreElements()) {
					nextLine = lines.nextElement();
					writer.write(nextLine, 0, nextLine.length());
					writer.write(newLine, 0, newLine.length());
				}
			}

			writer.flush();
			out.flush();
		}
		catch (IOException e) {
			throw UncheckedError.wrapError(e);
		}
	}


	/* Text reading */

	public static StringBuilder readAllText(String filePath) {
		return readAllText(filePath, "UTF-8");
	}


	public static StringBuilder readAllText(InputStream in, Charset charset) {
		try  {
			// A null stream yields an empty builder instead of failing.
			if (in == null) {
				return new StringBuilder();
			}

			StringBuilder out = new StringBuilder();
			InputStreamReader reader = new InputStreamReader(in, charset);
			char[] buffer = new char[4096];
			int nRead = -1;
			// Reads until end of stream; the stream is not closed here, so the caller keeps
			// ownership of it.
			while ((nRead = reader.read(buffer)) != -1) {
				out.append(buffer, 0, nRead);
			}
			return out;
		}
		catch (IOException ex) {
			throw new IoException(ex);
		}
	}


	public static StringBuilder readAllText(String filePath, String charsetName) {
		try (FileInputStream fs = new FileInputStream(new File(filePath))) {
			return readAllText(fs, Charset.forName(charsetName));
		}
		catch (IOException e) {
			throw UncheckedError.wrapError(e);
		}
	}


	public static LineList<String> readAllLines(String filePath, String charset) {
		try (InputStream is = new FileInputStream(filePath)) {
			return readAllLines(is, charset);
		}
		catch (FileNotFoundException e) {
			throw UncheckedError.wrapError(e);
		}
		catch (IOException e) {
			throw UncheckedError.wrapError(e);
		}
	}


	public static LineList<String> readAllLines(InputStream stream) {
		LineList<String> lines = new LineList<>();
		// No charset is given, so the platform default decodes the bytes; closing the reader also
		// closes stream.
		try (BufferedReader br = new BufferedReader(new InputStreamReader(stream))) {
			addAllLines(br, lines);
		}
		catch (IOException e) {
			throw UncheckedError.wrapError(e);
		}
		return lines;
	}


	public static LineList<String> readAllLines(InputStream stream, String charset) {
		LineList<String> lines = new LineList<>();
		try (BufferedReader br = new BufferedReader(new InputStreamReader(stream, charset))) {
			addAllLines(br, lines);
		}
		catch (UnsupportedEncodingException e) {
			throw UncheckedError.wrapError(e);
		}
		catch (IOException e) {
			throw UncheckedError.wrapError(e);
		}
		return lines;
	}


	public static LineList<String> readAllLines(InputStream stream, Charset charset) {
		LineList<String> lines = new LineList<>();
		try (BufferedReader br = new BufferedReader(new InputStreamReader(stream, charset))) {
			addAllLines(br, lines);
		}
		catch (UnsupportedEncodingException e) {
			throw UncheckedError.wrapError(e);
		}
		catch (IOException e) {
			throw UncheckedError.wrapError(e);
		}
		return lines;
	}


	public static <TList extends List<String>> TList addAllLines(BufferedReader reader, TList out) {
		String line;
		try {
			// readLine strips line terminators, so stored lines carry none; out is returned so a
			// fresh list can be filled and used in one expression.
			while ((line = reader.readLine()) != null) {
				out.add(line);
			}
		}
		catch (IOException e) {
			throw UncheckedError.wrapError(e);
		}
		return out;
	}


	/**
	 * Produces exactly length bytes from the xorShift32 sequence that starts at the seed: each new
	 * 32-bit state is handed out as four bytes, lowest first, so for a state s the bytes are s &
	 * 0xff, then (s >> 8) & 0xff, and so on. The sequence depends only on the seed and
	 * Rnd.xorShift32.
	 */
	public static InputStream randomInputStream(int seedXorShift32, long length) {
		class _Is extends InputStream {
			long len;
			int s;
			int cur;
			int rest = 0;


			public _Is() {
				len = length;
				s = seedXorShift32;
			}


			@Override
			public int available() {
				// The remaining count can exceed an int, so it is capped at Integer.MAX_VALUE.
				return (int) Math.min(Integer.MAX_VALUE, len);
			}


			@Override
			public final int read() {
				if (len > 0) {
					--len;

					if (rest == 0) {
						s = Rnd.xorShift32(s);
						cur = s;
						rest = 4;
					}

					int c = cur;
					// The arithmetic shift keeps sign bits, but the 0xff mask below drops them, so
					// every result lies in 0..255.
					cur >>= 8;
					--rest;

					return c & 0xff;
				}
				else {
					return -1;
				}
			}

		};

		return new _Is();
	}


	public static InputStream wrapToInputStream(Enumeration<Byte> bytes) {
		return new InputStream() {
			@Override
			public int read() {
				if (bytes.hasMoreElements()) {
					// Masking maps negative bytes into 0..255, e.g. byte -1 becomes 255, so data
					// is never confused with the -1 end marker.
					return bytes.nextElement().byteValue() & 0xff;
				}
				else {
					return -1;
				}
			}
		};
	}
	
	
	public static CloseableEnumeration<Byte> wrapToByteEnumeration(InputStream inputStream) {
		return wrapToByteEnumeration(inputStream, true);
	}


	/**
	 * The enumeration reads one byte ahead: current holds the next byte, or -1 at end of stream,
	 * so construction already performs a read and can throw IoException. When closeInputStream is
	 * true, reaching the end through hasMoreElements closes the stream, as does close.
	 */
	public static CloseableEnumeration<Byte> wrapToByteEnumeration(InputStream inputStream, boolean closeInputStream) {
		class _ByteEn implements CloseableEnumeration<Byte> {
			final BufferedInputStream bufferedStream;
			int current;


			_ByteEn() {
				// Wrapped so the single-byte reads below are served from a buffer rather than from
				// the raw stream.
				if (inputStream instanceof BufferedInputStream) { 
					bufferedStream = (BufferedInputStream)inputStream;
				}
				else {
					bufferedStream = new BufferedInputStream(inputStream);
				}
				try {
					this.current = bufferedStream.read();
				}
				catch (IOException e) {
					throw new IoException(e);
				}
			}


			@Override
			public void close() {
				if (closeInputStream)  try {
					this.bufferedStream.close();
				}
				catch (IOException e) {
					throw new IoException(e);
				}
			}


			@Override
			public boolean hasMoreElements() {
				if (current != -1) {
					return true;
				}
				else {
					if (closeInputStream) {
						close();
					}
					return false;
				}
			}


			@Override
			public Byte nextElement() {
				if (current == -1) {
					throw new NoSuchElementException();
				}
				else {
					// The prefetched int is narrowed to a signed byte, so values above 127 come
					// back negative; the following read prepares the next element.
					byte value = (byte) this.current;
					try {
						this.current = bufferedStream.read();
					}
					catch (IOException e) {
						throw new IoException(e);
					}
					return value;
				}
			}
		}

		return new _ByteEn();
	}


	public static CloseableEnumeration<String> wrapToLineEnumeration(InputStream inputStream, Charset charset) {
		// Lines are read lazily: hasMoreElements reads one line into inputLine and nextElement
		// hands it out and clears it, so nextElement works without a prior hasMoreElements call.
		// At end of input the reader, and with it inputStream, is closed in every case, and the
		// closed flag stops any further readLine.
		class _LineEn implements CloseableEnumeration<String> {
			final BufferedReader reader;
			String inputLine = null;
			boolean closed = false;

			_LineEn() {
				this.reader = new BufferedReader(new InputStreamReader(inputStream, charset));

			}


			@Override
			public boolean hasMoreElements() {
				if (inputLine != null) {
					return true;
				}
				else if (closed) {
					return false;
				}
				else {
					try {
						inputLine = reader.readLine();
					}
					catch (IOException e) {
						throw UncheckedError.wrapError(e);
					}
					if (inputLine != null) {
						return true;
					}
					else {
						close();
						return false;
					}
				}
			}


			@Override
			public String nextElement() {
				if (!hasMoreElements()) {
					throw new NoSuchElementException();
				}
				else {
					final String result = inputLine;
					inputLine = null;
					return result;
				}
			}


			@Override
			public void close() {
				if (!closed) {
					Close.closeOne(reader);
					closed = true;
				}
			}
		}
		return new _LineEn();
	}


	public static void copyStream(InputStream input, OutputStream output) {
		// Each call allocates its own 2048-byte buffer.
		copyStream(input, output, new byte[2048]);
	}

	
	public static void copyStream(InputStream input, OutputStream output, byte[] buffer) {
		try {
			int len;
			// Copies until end of input and flushes output; neither stream is closed.
			while ((len = input.read(buffer)) != -1) {
				output.write(buffer, 0, len);
			}

			output.flush();
		}
		catch (IOException e) {
			throw UncheckedError.wrapError(e);
		}
	}


	/**
	 * Copies exactly needBytes, never asking for more than remain, e.g. 5000 bytes with a
	 * 2048-byte buffer are read as 2048, 2048 and 904. A read returning 0 does not end the loop;
	 * the thread yields through Thread.sleep(0) and retries. An input that ends before needBytes
	 * have been copied throws EOFException wrapped in an unchecked error.
	 */
	public static void copyStream(InputStream input, long needBytes, OutputStream output, byte[] buffer) {
		try {

			while (needBytes > 0) {
				int len = input.read(buffer, 0, (int) Math.min(buffer.length, needBytes));
				if (len > 0) {
					output.write(buffer, 0, len);
					needBytes -= len;
				}
				else if (len < 0) {
					throw new EOFException("The stream ended " + needBytes + " bytes short.");
				}
				else {
					Thread.sleep(0);
				}
			}

			output.flush();
		}
		catch (IOException e) {
			throw UncheckedError.wrapError(e);
		}
		catch (InterruptedException e) {
			throw UncheckedError.wrapError(e);
		}
	}
}
