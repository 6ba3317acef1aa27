/*
 * A file or folder path held as two parts, a base path and a path relative to it; get() gives the
 * joined full path.
 */
package com.e1c.base.io;

import java.util.function.Supplier;

public interface ICompoundPath extends Supplier<String> {
	String getBasePath();

	String getRelativePath();

	/** The full path: the base path joined with the relative one. */
	@Override
	String get();
}
