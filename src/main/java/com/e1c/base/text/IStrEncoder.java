/*
 * Turns text into bytes and back in one fixed encoding.
 */
package com.e1c.base.text;

import com.e1c.base.BytesSegment;

public interface IStrEncoder {
	BytesSegment strEncode(String str);

	String strDecode(BytesSegment bytes);
}
