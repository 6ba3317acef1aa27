/*
 * Gives resource handles by path.
 */
package com.e1c.base.resources;

public interface IResourceReader {
	/** A handle for the path; the resource itself may not exist. */
	IResource getResource(String path);
}
