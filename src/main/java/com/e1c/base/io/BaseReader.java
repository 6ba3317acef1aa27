/*
 * The one read call that byte sources share: fills b from off with at most len bytes and returns
 * how many were read, or -1 at the end; InputStream::read fits it.
 */
package com.e1c.base.io;

import java.io.IOException;

@FunctionalInterface
public interface BaseReader {
	int read(byte[] b, int off, int len) throws IOException;
}
