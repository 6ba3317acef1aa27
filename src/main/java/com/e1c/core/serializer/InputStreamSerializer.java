/*
 * Turns an InputStream into a chunked, marker-tagged byte format and back again. serialize writes
 * a header holding the stream's available() value, then length-prefixed chunks, then an end
 * marker. deserialize uses that header value to pick where the bytes land: a presized in-memory
 * buffer, or a temp file read back through TempFileInputStream. The static logic lives in Units,
 * and the protected hooks writeToFile and readFromStream delegate to it so that a subclass can
 * replace either side.
 */
package com.e1c.core.serializer;

import com.e1c.base.exception.SerializeException;
import com.e1c.base.exception.UncheckedError;
import com.e1c.base.io.IDataInput;
import com.e1c.base.io.IDataOutput;
import com.e1c.base.serializer.IObjectSerializer;
import com.e1c.core.collection.En;
import com.e1c.core.io.ByteArrayOutputStreamEx;
import com.e1c.core.io.Fs;
import com.e1c.core.io.TempFileInputStream;
import com.e1c.meta.OnlyUnits;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

// Structure:
//   inputStream       ::= 0 | byteStream
//   byteStream        ::= 80 available_int32 [byteStreamContinue] 81
//   byteStreamContinue::= [data] byteStreamContinue
//   data              ::= 82 bytesLength_int32 binaryBlock
//   bytesLength_int32 ::= int32
//   binaryBlock       ::= byte[]
public class InputStreamSerializer implements IObjectSerializer
{
	protected final SerializeSupport serializeSupport;
	
	public InputStreamSerializer() { this(SerializeSupport.global.get()); }
	public InputStreamSerializer(SerializeSupport serializeSupport) { this.serializeSupport = serializeSupport; }
	
	public static Enumeration<Class<?>> getSupportedClasses()
	{
		return En.fromArray(InputStream.class);
	}
	
	@Override
	public Object deserialize(IDataInput in)
	{
		byte marker = in.readByte();
		// Marker 0 is the whole encoding of a null stream, so nothing follows it.
		if (marker == 0) return null;
		
		Serializer.checkMarker(marker, 80);
		int available = in.readInt();
		// The header value is only the sender's available() hint, not the true length. Values from
		// 1 to 1000000 go to memory, and anything else, including 0 from a stream that reports
		// nothing, goes to a temp file. For example, a 10-byte stream whose available() returned 0
		// still gets a temp file.
		if (available > 0 && available <= 1000000) {
			// byte[]
			ByteArrayOutputStreamEx os = new ByteArrayOutputStreamEx(available);
			// The 80 marker and the header int are already consumed here, so writeToStream starts
			// directly at the first 82 chunk or at the closing 81.
			Units.writeToStream(in, os);
			return os.newInputStream();
		} 
		else {
			// tmp file
			String tmpFilePath = Fs.createTempFile(".ser.tmp");
			try {
				writeToFile(in, tmpFilePath);
				return new TempFileInputStream(tmpFilePath);
			} catch (IOException | RuntimeException e) {
				// Bad or truncated data leaves no temp file behind.
				new File(tmpFilePath).delete();
				throw UncheckedError.wrapError(e);
			}
		}
	}

	@Override
	public void serialize(IDataOutput out, Object obj)
	{
		if (obj == null)
		{
			out.writeByte(0);
			return;
		}
		
		if (!(obj instanceof InputStream)) throw new SerializeException("The argument 'obj' must extends class InputStream.");
			
		InputStream is = (InputStream)obj;
		readFromStream(is, out);
	}
	
	protected void writeToFile(IDataInput in, String outTmpFile) throws IOException { Units.writeToFile(in, outTmpFile); }
	protected void readFromStream(InputStream in, IDataOutput out) { Units.readFromStream(in, out); }
	
	@OnlyUnits
	public static class Units
	{
		public static void readFromStream(InputStream in, IDataOutput out)
		{
			byte[] buffer = new byte[2048];
			out.writeByte(80);
			
			try {
				// The header carries the available() value at this moment. The reading side uses
				// it only to choose between memory and a temp file.
				out.writeInt(in.available());
				int len;
				while ((len = in.read(buffer)) != -1) {
					// A read that returns 0 bytes writes no chunk, so every chunk on the wire has
					// a positive length.
					if (len > 0) {
						out.writeByte(82);
						out.writeInt(len);
						out.write(buffer, 0, len);
					}
				}
			} catch (IOException e) {
				throw UncheckedError.wrapError(e);
			}
			// The end marker is written only after the stream reaches -1. An IOException escapes
			// before this point, so output cut off that way has no 81.
			out.writeByte(81);
			out.flush();
		}
		
		public static void writeToStream(IDataInput in, OutputStream out)
		{
			byte[] buffer = new byte[2048];
									
			while (true) {
				byte marker = in.readByte();
				// Accepts input still positioned at the 80 header as well as input already past
				// it. The header int is read and discarded.
				if (marker == 80) {
					marker = in.readByte();
					in.readInt(); // available
				}
				// Any marker other than 82 ends the copy. Output is flushed first, then
				// checkMarker rejects everything except the 81 end marker.
				if (marker != 82) {
					// end marker (81) or wrong
					try {
						out.flush();
					} catch (IOException e) {
						throw UncheckedError.wrapError(e);
					}
					Serializer.checkMarker(marker, 81);
					break;
				}
				
				int chunkLen = in.readInt();
				if (chunkLen < 0) throw new SerializeException("Invalid chunk length '" + chunkLen + "'");
				// Copies the chunk in pieces no larger than the 2048-byte buffer, so a large
				// declared length never needs a large allocation. For example, chunkLen 5000 is
				// copied as 2048, 2048, then 904.
				while (chunkLen > 0) {
					int n = Math.min(chunkLen, buffer.length);
					in.readFully(buffer, 0, n);
					try
					{
						out.write(buffer, 0, n);
					} catch (IOException e) {
						throw UncheckedError.wrapError(e);
					}
					chunkLen -= n;
				}
			}
		}

		public static void writeToFile(IDataInput in, String tmpFile)
		{
			// try-with-resources closes the file whether the copy finishes or throws.
			try (FileOutputStream os = new FileOutputStream(tmpFile)) {
				writeToStream(in, os);
			} catch (FileNotFoundException e) {
				throw UncheckedError.wrapError(e);
			} catch (IOException e) {
				throw UncheckedError.wrapError(e);
			}
		}
	}
}
