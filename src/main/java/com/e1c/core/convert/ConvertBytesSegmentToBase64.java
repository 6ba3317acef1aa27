/*
 * Wraps a BytesSegment as MIME-style Base64 data whose source is a supplier of streams over the
 * segment's array; null input yields null.
 */
package com.e1c.core.convert;

import com.e1c.base.BytesSegment;
import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.text.Base64Type;
import com.e1c.base.text.IBase64Data;
import com.e1c.core.text.Base64Text;
import com.e1c.meta.Stateless;

import java.io.ByteArrayInputStream;

@Stateless
public final class ConvertBytesSegmentToBase64 implements IDirectConvert<BytesSegment, IBase64Data> {

	public final static IDirectConvert<BytesSegment, IBase64Data> Instance = new ConvertBytesSegmentToBase64();

	private ConvertBytesSegmentToBase64() {
	}

	@Override
	public Class<?> getTargetType() {
		return IBase64Data.class;
	}

	@Override
	public Class<?> getOriginType() {
		return BytesSegment.class;
	}

	@Override
	public IBase64Data convert(BytesSegment segment) {
		if (null == segment) {
			return null;
		}
		// Each call of the lambda opens a fresh stream over array indexes 0 to length-1, so bytes
		// past length are left out.
		return Base64Text.ofSourceData(() -> new ByteArrayInputStream(segment.array, 0, segment.length), Base64Type.Base64Mime);
	}
}
