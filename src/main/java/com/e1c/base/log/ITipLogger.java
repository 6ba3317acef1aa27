/*
 * An append-only store of text log records in files per period, read back by time range. Its
 * member types are the records, the write results and the file naming policy it works with.
 */
package com.e1c.base.log;

import com.e1c.base.collection.ILineList;
import com.e1c.base.io.ICompoundPath;
import com.e1c.base.io.IFlushSupported;
import com.e1c.base.time.Duration;
import com.e1c.base.time.IDateTime;
import com.e1c.meta.Dto;

import java.util.Enumeration;

public interface ITipLogger extends IFlushSupported {
	ILineList<LogRecord> readToList(IDateTime fromInclusive, IDateTime toExclusive);

	ILineList<LogRecord> readToList(IDateTime fromInclusive, IDateTime toExclusive, int maxCount);

	/** One stored record: its text and the time it was written. */
	@Dto
	class LogRecord {
		public String text;
		public IDateTime time;

		@Override
		public String toString() {
			return time + " " + text;
		}
	}

	/** How many records a write stored and how long it waited for throttling. */
	@Dto
	class WriteResult {
		public long countRecords;
		public Duration waitTime;
	}

	/** The log and index files of the period that starts at timePoint. */
	@Dto
	class LogFilesAtPoint {
		public IDateTime timePoint;
		public ICompoundPath logFilePath;
		public ICompoundPath idxFilePath;
	}

	/** A file name without extension and the start of its period. */
	@Dto
	class NameAndTime {
		public String name;
		public IDateTime time;
	}

	/** Splits time into periods and names the files of each period. */
	interface IFileRotationPolicy {
		IDateTime beginOfPeriod(IDateTime dateTime);

		IDateTime nextRotatedFileTime(IDateTime current);

		String makeFileName(IDateTime date);

		/** The start of the period a file name stands for, or null if it is not such a name. */
		IDateTime tryParseFileName(String fileName);

		Enumeration<NameAndTime> fileNamesInRange(IDateTime fromInclusive, IDateTime toInclusive);
	}
}
