/*
 * Buffered reading of a temporary file that is deleted once the stream is closed.
 */
package com.e1c.core.io;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class TempFileInputStream extends BufferedInputStream {
	protected final String filePath;

	public TempFileInputStream(String filePath) throws FileNotFoundException {
		// Uses an 8192-byte buffer; opening the FileInputStream throws FileNotFoundException when
		// the file cannot be read.
		this(filePath, 8192);
	}

	public TempFileInputStream(String filePath, int bufferSize) throws FileNotFoundException {
		super(new FileInputStream(filePath), bufferSize);
		this.filePath = filePath;
	}

	@Override
	public void close() throws IOException {
		try {
			super.close();
		}
		finally {
			// Deletion sits in finally, so the file is removed even when closing the buffered
			// stream throws an IOException.
			new File(filePath).delete();
		}
	}
}
