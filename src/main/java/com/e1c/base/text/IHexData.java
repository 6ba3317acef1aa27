/*
 * Data held as hex text, readable both as the encoded text and as the decoded bytes.
 */
package com.e1c.base.text;

import java.io.InputStream;

public interface IHexData {
	/** Opens a new stream of the hex text; the caller closes it. */
	InputStream openEncodedStream();

	/** Opens a new stream of the decoded bytes; the caller closes it. */
	InputStream openDecodedStream();
}
