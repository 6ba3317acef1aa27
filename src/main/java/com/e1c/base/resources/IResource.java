/*
 * A handle to one resource, such as a file on the class path.
 */
package com.e1c.base.resources;

import java.io.InputStream;

public interface IResource {
	boolean exists();

	/** Opens the resource for reading; null when it does not exist. The caller closes the stream. */
	InputStream openStream();
}
