/*
 * How a shared file is opened: Read allows other readers at the same time, Write needs the file
 * alone.
 */
package com.e1c.base.io;

public enum AccessMode {
	Read,
	Write
}
