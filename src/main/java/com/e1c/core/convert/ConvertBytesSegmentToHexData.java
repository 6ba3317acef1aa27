/*
 * Turns a BytesSegment into hex text data through HexData.toText, fed by a supplier that reads the
 * segment's array; null stays null.
 */
package com.e1c.core.convert;

import com.e1c.base.BytesSegment;
import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.text.IHexData;
import com.e1c.core.text.HexData;
import com.e1c.meta.Stateless;

import java.io.ByteArrayInputStream;

@Stateless
public final class ConvertBytesSegmentToHexData implements IDirectConvert<BytesSegment, IHexData> {

	public final static IDirectConvert<BytesSegment, IHexData> Instance = new ConvertBytesSegmentToHexData();

	private ConvertBytesSegmentToHexData() {
	}

	@Override
	public Class<?> getTargetType() {
		return IHexData.class;
	}

	@Override
	public Class<?> getOriginType() {
		return BytesSegment.class;
	}

	@Override
	public IHexData convert(BytesSegment segment) {
		if (null == segment) {
			return null;
		}
		// The stream spans only the first length bytes of the array, starting at index 0.
		return HexData.toText(() -> new ByteArrayInputStream(segment.array, 0, segment.length));
	}
}
