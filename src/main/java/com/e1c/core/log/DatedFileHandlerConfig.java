/*
 * The settings of a DatedFileHandler: folder, file name parts, date pattern, rotation period,
 * size limit (0 for none), append mode and level. An empty folder means the application's log
 * folder.
 */
package com.e1c.core.log;

import com.e1c.core.io.FileRotatePeriod;

import java.util.logging.Level;

public class DatedFileHandlerConfig implements Cloneable {
	public String logFolder;
	public String filePrefix = "";
	public String fileSuffix = ".log";
	public String datePattern = "yyyy-MM-dd";
	public FileRotatePeriod rotatePeriod = FileRotatePeriod.DAY;
	public long limit = 0;
	public boolean append = true;
	public Level level;

	public static DatedFileHandlerConfig of() {
		return new DatedFileHandlerConfig();
	}

	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
