/*
 * Decodes Base64 data into raw bytes by copying its decoded stream into a growing buffer and
 * detaching that buffer as a BytesSegment. Null input gives null, and any failure is rethrown
 * unchecked.
 */
package com.e1c.core.convert;

import com.e1c.base.BytesSegment;
import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.exception.UncheckedError;
import com.e1c.base.text.IBase64Data;
import com.e1c.core.io.ByteArrayOutputStreamEx;
import com.e1c.core.io.Io;
import com.e1c.meta.Stateless;

import java.io.InputStream;

@Stateless
public final class ConvertBase64ToBytesSegment implements IDirectConvert<IBase64Data, BytesSegment> {

	public final static IDirectConvert<IBase64Data, BytesSegment> Instance = new ConvertBase64ToBytesSegment();

	private ConvertBase64ToBytesSegment() {
	}

	@Override
	public Class<?> getTargetType() {
		return BytesSegment.class;
	}

	@Override
	public Class<?> getOriginType() {
		return IBase64Data.class;
	}

	@Override
	public BytesSegment convert(IBase64Data value) {
		if (null == value) {
			return null;
		}
		try {
			// The decoded stream, not the encoded one, is read, so the result holds the original
			// bytes.
			InputStream in = value.openDecodedStream();
			ByteArrayOutputStreamEx out = new ByteArrayOutputStreamEx();
			Io.copyStream(in, out);
			return out.detach();
		} catch (Exception ex) {
			throw UncheckedError.wrapError(ex);
		}
	}
}
