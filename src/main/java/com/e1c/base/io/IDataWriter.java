/*
 * Data that writes itself into an output stream, e.g. as the body of a request.
 */
package com.e1c.base.io;

import java.io.IOException;
import java.io.OutputStream;

@FunctionalInterface
public interface IDataWriter {
	void writeData(OutputStream out) throws IOException;
}
