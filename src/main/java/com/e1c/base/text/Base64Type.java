/*
 * Alphabet and layout of Base64 text: MIME (lines of 76 chars) or URL-safe.
 */
package com.e1c.base.text;

public enum Base64Type {
	Base64Mime,
	Base64Url
}
