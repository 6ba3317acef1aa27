/*
 * Data held as Base64 text, readable both as the encoded text and as the decoded bytes.
 */
package com.e1c.base.text;

import java.io.InputStream;

public interface IBase64Data {
	/** Opens a new stream of the Base64 text (ASCII bytes); the caller closes it. */
	InputStream openEncodedStream();

	/** Opens a new stream of the decoded bytes; the caller closes it. */
	InputStream openDecodedStream();
}
