/*
 * A folder that does not exist, or a path that is not a folder.
 */
package com.e1c.base.exception;

public class FolderNotFoundException extends FsException
{
	private static final long serialVersionUID = 1L;

	public FolderNotFoundException(String message)
	{
		super(message);
	}

	public static FolderNotFoundException notFound(String path)
	{
		return new FolderNotFoundException("Folder not found: '" + path + "'");
	}

	public static FolderNotFoundException notFolder(String path)
	{
		return new FolderNotFoundException("Not a folder: '" + path + "'");
	}
}
