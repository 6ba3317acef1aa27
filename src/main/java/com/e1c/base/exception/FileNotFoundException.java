/*
 * A file that does not exist.
 */
package com.e1c.base.exception;

/**
 * It is unchecked through FsException and IoException.
 */
public class FileNotFoundException extends FsException
{
	private static final long serialVersionUID = 1L;

	public FileNotFoundException(String message)
	{
		super(message);
	}

	/**
	 * For the path a.txt this gives "File not found: 'a.txt'"; notFile quotes the path the same
	 * way after "Not a file: ".
	 */
	public static FileNotFoundException notFound(String path)
	{
		return new FileNotFoundException("File not found: '" + path + "'");
	}

	public static FileNotFoundException notFile(String path)
	{
		return new FileNotFoundException("Not a file: '" + path + "'");
	}
}
