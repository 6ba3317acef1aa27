/*
 * Removes the log files of a time range and tells about each removed file or failure.
 */
package com.e1c.base.log;

import com.e1c.base.funcs.Act2;
import com.e1c.base.time.IDateTime;

public interface IRemoveLogFiles {
	/** Returns the number of removed files. */
	int removeLogFiles(IDateTime fromInclusive, IDateTime toInclusive, Act2<String, Exception> onFileRemoved);
}
