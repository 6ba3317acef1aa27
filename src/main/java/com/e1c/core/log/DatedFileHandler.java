/*
 * A java.util.logging handler that writes to files in one folder. Each name is the prefix, plus
 * the start of the current day, week or month period formatted with datePattern, plus the suffix.
 * It rotates when the period ends and when a file reaches a byte limit. The constructor completes
 * a copy of the config, creates the folder, then runs configure() and openFile(). publish()
 * rotates first once the clock reaches nextRotateTime, writes and flushes, then checks the size.
 * rotate() closes the stream and reruns openFile(), which resets nextRotateTime, curFile and
 * outStream under the handler's lock.
 */
package com.e1c.core.log;

import com.e1c.base.BoxedInt;
import com.e1c.base.collection.Enumerable;
import com.e1c.base.collection.IFlow;
import com.e1c.base.exception.FsException;
import com.e1c.base.exception.UncheckedError;
import com.e1c.base.funcs.Act2;
import com.e1c.base.io.ICompoundPath;
import com.e1c.base.log.IRemoveLogFiles;
import com.e1c.base.time.IDateTime;
import com.e1c.core.Obj;
import com.e1c.core.app.App;
import com.e1c.core.collection.Flow;
import com.e1c.core.io.FileRotatePeriod;
import com.e1c.core.io.Fn;
import com.e1c.core.io.Fs;
import com.e1c.core.io.MeteredOutputStream;
import com.e1c.core.text.Str;
import com.e1c.core.time.DateFormatters;
import com.e1c.core.time.DateTime;
import com.e1c.meta.NotNull;
import com.e1c.meta.OnlyUnits;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.function.Supplier;
import java.util.logging.ErrorManager;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.StreamHandler;

/**
Обработчик лога с ротацией файлов по периоду даты и по размеру.

Перечисление файлов лога: {@link #findLogFiles(IDateTime, IDateTime)}.
*/
public class DatedFileHandler extends StreamHandler implements IRemoveLogFiles {

	// Настройки.
	protected final DatedFileHandlerConfig cfg;

	/**
	 * Used by configure() only when the LogManager has no formatter property for this class; a
	 * null argument becomes DefaultFormatter.Instance.
	 */
	protected final Supplier<Formatter> defaultFormatter;

	protected IDateTime nextRotateTime = new DateTime(0L);
	/**
	 * Normally a MeteredOutputStream counting written bytes; when a file can't be opened it writes
	 * to System.out, which checkLimit() does not measure.
	 */
	protected OutputStream outStream;

	/**
	Текущий файл логирования. Может быть null только до момента вызова openFile().
	Интенсивно меняется на каждой ротации файла.
	*/
	protected FileLogPart curFile = null;

	/**
	@throws	IllegalArgumentException	Если пустой "cfg.datePattern" или не задан "cfg.rotatePeriod".
	*/
	public DatedFileHandler(DatedFileHandlerConfig cfg, Supplier<Formatter> defaultFormatter) throws SecurityException {
		super();

		if (defaultFormatter == null) {
			defaultFormatter = DefaultFormatter.Instance;
		}

		// Works on a clone so the defaults filled in below land in the handler's copy rather than
		// in the caller's object.
		this.cfg = (DatedFileHandlerConfig) cfg.clone();
		this.defaultFormatter = defaultFormatter;

		if (this.cfg.datePattern.length() < 1) throw new IllegalArgumentException();
		if (this.cfg.rotatePeriod == null) throw new IllegalArgumentException();

		if (Str.isEmpty(this.cfg.logFolder)) {
			// Папка берётся из настроек приложения.
			this.cfg.logFolder = App.settings().getLogsFolder();
		}

		if (this.cfg.fileSuffix == null) {
			this.cfg.fileSuffix = "";
		}
		if (this.cfg.filePrefix == null) {
			this.cfg.filePrefix = "";
		}

		Fs.createPath(this.cfg.logFolder);

		// configure() runs first so the encoding, formatter and level are already set when
		// openFile() hands over the first stream.
		configure();
		openFile();
	}

	public DatedFileHandler() {
		this(DatedFileHandlerConfig.of(), null);
	}

	public DatedFileHandler(DatedFileHandlerConfig cfg) throws SecurityException {
		this(cfg, null);
	}

	protected void configure() {
		LogManager manager = LogManager.getLogManager();
		manager.checkAccess();

		try {
			setEncoding("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw UncheckedError.wrapError(e);
		}

		// Создать / установить объект форматирования записи.

		String cname = this.getClass().getName();
		String formatter = manager.getProperty(cname + ".formatter");
		if (formatter == null) {
			try {
				setFormatter(defaultFormatter.get());
			} catch (Exception e) {
				throw UncheckedError.wrapError(e);
			}
		} else {
			Class<?> clz = null;
			try {
				// A class that can't be loaded is reported through the ErrorManager, no formatter
				// is set here, and construction goes on.
				clz = ClassLoader.getSystemClassLoader().loadClass(formatter);
			} catch (final ClassNotFoundException ex) {
				reportError("loadClass(" + formatter + ") failed.", ex, ErrorManager.FORMAT_FAILURE);
			}
			if (clz != null) {
				setFormatter((Formatter) Obj.newInstance(clz));
			}
		}

		if (cfg.level != null) {
			setLevel(cfg.level);
		}
	}

	protected IDateTime calcNextRotateTime(IDateTime start) {
		return Units.calcNextRotateTime(start, cfg.rotatePeriod);
	}

	/**
	Используется период из настроек.
	*/
	public IFlow<ICompoundPath> findLogFiles(IDateTime fromInclusive, IDateTime toInclusive) {
		return findLogFiles(fromInclusive, toInclusive, cfg.rotatePeriod);
	}

	public IFlow<ICompoundPath> findLogFiles(
			IDateTime fromInclusive,
			IDateTime toInclusive,
			FileRotatePeriod period) {

		Enumerable<IDateTime> points = () ->
			Units.getDateTimePoints(fromInclusive, toInclusive, period);

		// For each period start the expected name is split into base and extension with "*" put
		// between them. Files sharing that base and extension, with extra characters in between,
		// also match.
		return Flow.of(points).flatMap(dt -> Flow.of((Enumerable<ICompoundPath>) () -> {
				String fileName = generateFileName(dt);
				Fn.SplitExt splitName = Fn.splitFileExtension(fileName);

				String pattern = Str.concat(splitName.withoutExt, "*", splitName.extension);
				return Fs.findFiles(cfg.logFolder, pattern).getEnumeration();
			})
		);
	}

	protected String generateFileName(IDateTime date) {
		String dateStr = DateFormatters.get(cfg.datePattern).get().format(date);
		return Str.concat(cfg.filePrefix, dateStr, cfg.fileSuffix);
	}

	/**
	Генерация следующей часть файла лога. Стартовая или при ротации.
	Выбирается первый свободный номер части файла.
	*/
	protected FileLogPart nextFileLogPart(IDateTime currentTime) {
		// Aligning to the period start makes every moment in one period give the same name, which
		// lets Units.nextFileLogPart tell a size rotation from a period change.
		currentTime = Units.beginOfPeriod(currentTime, cfg.rotatePeriod);

		String newFileName = generateFileName(currentTime);
		FileLogPart curFilePart = curFile;

		// Первый вызов nextFileLogPart()?
		if (curFilePart == null) {
			curFilePart = new FileLogPart(cfg.logFolder, newFileName);
		}

		return Units.nextFileLogPart(curFilePart, newFileName, cfg.append, cfg.limit);
	}

	protected IDateTime currentDateTime() {
		return DateTime.now();
	}

	protected synchronized void openFile() {
		IDateTime currentDate = currentDateTime();
		nextRotateTime = calcNextRotateTime(currentDate);
		curFile = nextFileLogPart(currentDate);
		outStream = openOrCreate(new File(curFile.fullPath), cfg.append);
		setOutputStream(outStream);
	}

	protected OutputStream openOrCreate(File filePath, boolean append) {
		try {
			int len = 0;
			if (append) {
				// When appending, the meter starts at the file's current size so the limit covers
				// the whole file, not only this run's bytes.
				len = (int) filePath.length();
			}
			FileOutputStream fos = new FileOutputStream(filePath, append);
			BufferedOutputStream bout = new BufferedOutputStream(fos);
			return new MeteredOutputStream(bout, len);
		} catch (FileNotFoundException fnfe) {
			reportError(null, fnfe, ErrorManager.OPEN_FAILURE);
			// On failure output goes to System.out; that stream isn't metered, so size rotation
			// stops until a time-based rotation opens a file again. Closing it only flushes, so
			// rotation and close() leave System.out open.
			return new FilterOutputStream(System.out) {
				@Override
				public void close() throws IOException {
					flush();
				}
			};
		}
	}

	protected void doPrivilegedRotate() {
		// Runs rotate() with this code's own permissions, so under a security manager a caller
		// without file rights can still trigger rotation.
		AccessController.doPrivileged(new PrivilegedAction<Object>() {
			@Override
			public Object run() {
				rotate();
				return null;
			}
		});
	}

	/**
	Ротация по размеру файла. В случае необходимости ротацию производит.
	*/
	protected void checkLimit() {
		if (outStream instanceof MeteredOutputStream) {
			MeteredOutputStream meter = (MeteredOutputStream) outStream;
			// A limit of zero or less turns size rotation off; with limit 1000, a file with 1000
			// or more counted bytes rotates.
			if (cfg.limit > 0 && meter.writtenBytes() >= cfg.limit) {
				doPrivilegedRotate();
			}
		}
	}

	@Override
	public synchronized void publish(LogRecord record) {
		if (!isLoggable(record)) {
			return;
		}

		if (currentDateTime().compareTo(nextRotateTime) >= 0) {
			doPrivilegedRotate();
		}

		super.publish(record);
		// Flushing after each record pushes the text through the writer and buffer, so the meter
		// and the file on disk are current when checkLimit() runs.
		flush();

		// The size check follows the write, so a file may pass the limit by up to one record
		// before the next part starts.
		checkLimit();
	}

	protected final synchronized void rotate() {
		// Запись отключается на время переоткрытия файла.
		Level oldLevel = getLevel();
		setLevel(Level.OFF);

		// super.close() flushes and closes the current stream. openFile() then keeps the same name
		// with the next free part within one period, or takes the new period's name.
		super.close();
		openFile();
		// Возвращаем прежний уровень.
		setLevel(oldLevel);
	}

	/**
	Ошибки не обрабатываются.
	*/
	@Override
	public synchronized void close() throws SecurityException {
		super.close();
	}

	/**
	@return			Количество удалённых файлов.
	*/
	public int removeLogFiles(IDateTime fromInclusive, IDateTime toInclusive, Act2<String, Exception> onFileRemoved) {
		IFlow<ICompoundPath> files = findLogFiles(fromInclusive, toInclusive);
		BoxedInt count = BoxedInt.of(0);

		Act2<String, Exception> fileRemoved = onFileRemoved != null ? onFileRemoved : (fileName, ex) -> {};

		files.reduce().forEach(file -> {
				String path = file.get();
				try {
					Fs.deleteFile(path);
					fileRemoved.accept(path, null);
					// Only successful deletions are counted; a file whose deletion throws
					// FsException goes to the callback with that exception and the loop continues
					// unless the callback throws.
					count.value++;
				} catch (FsException e) {
					fileRemoved.accept(path, e);
				}
			});

		return count.value;
	}

	/**
	@return			Количество удалённых файлов.
	*/
	public int removeLogFiles(IDateTime fromInclusive, IDateTime toInclusive) {
		return removeLogFiles(fromInclusive, toInclusive, (fileName, ex) -> {
			if (ex != null) throw ex;
		});
	}


	/** Вспомогательные данные для "DatedFileHandler". */
	@OnlyUnits
	public static class Units {

		/**
		 * Keeps the current part, index included, when the new name matches ignoring case, else
		 * starts part 0 under the new name. Appending reuses it when there is no limit, or when
		 * the file is missing or below the limit. Otherwise, and always when not appending, it
		 * moves to the first part path not yet on disk. Example: append with limit 1000 and an
		 * existing 1500-byte file moves on.
		 */
		public static FileLogPart nextFileLogPart(FileLogPart curFile, String nextFileName, boolean append, long limit) {
			FileLogPart nextFile = null;

			if (curFile.isSameFileName(nextFileName)) {
				// Пусть пока продолжается файл с предыдущим индексом.
				nextFile = curFile;
			} else {
				// Всё, переключились на новый файл, меняем имя файла на новое.
				// Новый файл с нулевым индексом.
				nextFile = new FileLogPart(curFile.folderPath, nextFileName);
			}

			if (append) {
				// Дописываем в существующий файл.
				if (limit <= 0) {
					// Логи не ограничены.
					return nextFile;
				}
				// Сворачивание логов есть.
				if (!Fs.fileExists(nextFile.fullPath)) {
					// Файл не существует, значит он пустой, значит новый.
					return nextFile;
				}

				long size = Fs.getFileSize(nextFile.fullPath);
				if (size < limit) {
					// Файл есть, но он меньше порогового размера.
					return nextFile;
				}
			}

			return nextNonexistentPart(nextFile);
		}

		/**
		Докручивает счётчик "Partition" в соответствии с созданными файлами до тех пор, пока не станет несозданный файл.

		@return		Часть файла с ещё не существующим путём: заполнены "fullPath", "partIndex".
		*/
		public static FileLogPart nextNonexistentPart(FileLogPart curFile) {
			if (!Fs.exists(curFile.fullPath)) {
				// Текущий файл ещё не создан, он подходит.
				return curFile;
			}

			// Asks Fs for a backup name counting from the next index and takes over its index and
			// path.
			Fs.BackupName bn = Fs.generateBackupName(
				curFile.folderPath, curFile.fileName, null, curFile.partIndex + 1);

			curFile = curFile.clone(); // Исходный объект не меняется.
			curFile.partIndex = bn.index;
			curFile.fullPath = bn.fullPath;

			return curFile;
		}

		/**
		 * Adds one period and aligns back to a period start. With WEEK, a Wednesday afternoon
		 * steps to the next Wednesday, then to that week's Monday at midnight. Periods other than
		 * MONTH and WEEK are handled as DAY.
		 */
		public static IDateTime calcNextRotateTime(IDateTime from, FileRotatePeriod period) {
			IDateTime nextDate = null;
			switch (period) {
			case MONTH:
				nextDate = from.plusMonths(1);
				break;
			case WEEK:
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(from.toEpochMilli());
				calendar.add(Calendar.WEEK_OF_YEAR, 1);
				nextDate = DateTime.of(calendar.getTime());
				break;
			case DAY :
				nextDate = from.plusDays(1);
				break;
			default: // case DAY:
				nextDate = from.plusDays(1);
			}
			return beginOfPeriod(nextDate, period);
		}

		public static IDateTime beginOfPeriod(IDateTime time, FileRotatePeriod period) {
			switch (period) {
			case MONTH:
				return time.getBeginOfMonth();
			case WEEK:
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(time.toEpochMilli());
				// Monday is made the first day before DAY_OF_WEEK is set, so a Sunday maps back to
				// the Monday six days earlier rather than forward.
				calendar.setFirstDayOfWeek(Calendar.MONDAY);
				calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
				calendar.set(Calendar.HOUR, 0);
				calendar.set(Calendar.HOUR_OF_DAY, 0);
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);

				return DateTime.of(calendar.getTime());
			case DAY :
				return time.getBeginOfDay();
			default:
				return time.getBeginOfDay();
			}
		}

		/**
		 * Mirror of calcNextRotateTime: steps one period back and aligns, so a moment inside a
		 * period yields the previous period's start.
		 */
		public static IDateTime calcPrevRotateTime(IDateTime from, FileRotatePeriod period) {
			IDateTime prevDate = null;
			switch (period) {
			case MONTH:
				prevDate = from.plusMonths(-1);
				break;
			case WEEK:
				final Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(from.toEpochMilli());
				calendar.add(Calendar.WEEK_OF_YEAR, -1);
				prevDate = DateTime.of(calendar.getTime());
				break;
			case DAY :
				prevDate = from.plusDays(-1);
				break;
			default: // case DAY:
				prevDate = from.plusDays(-1);
			}
			return beginOfPeriod(prevDate, period);
		}

		/**
		Перечисляет начала периодов ротации, которые попадают в указанный диапазон.
		*/
		public static Enumeration<IDateTime> getDateTimePoints(
				IDateTime fromInclusive,
				IDateTime toInclusive,
				FileRotatePeriod period) {

			// Both ends are aligned. Elements start at fromInclusive's period start, step with
			// calcNextRotateTime, and stop once the period start after toInclusive's is reached.
			final IDateTime from = beginOfPeriod(fromInclusive, period);
			final IDateTime to = calcNextRotateTime(toInclusive, period);

			return new Enumeration<IDateTime>() {
				IDateTime cur = from;

				@Override
				public boolean hasMoreElements() {
					return cur.compareTo(to) < 0;
				}

				@Override
				public IDateTime nextElement() {
					IDateTime time = cur;

					cur = calcNextRotateTime(cur, period);
					if (cur.compareTo(to) > 0) {
						// Такого никогда не будет, ведь to выровнено. Но на всякий пожарный...
						cur = to;
					}

					return time;
				}
			};
		}

	}

	/**
	Информация о текущей части файла логирования.
	*/
	public static class FileLogPart implements Cloneable {
		public @NotNull String folderPath;
		public @NotNull String fullPath;
		public @NotNull String fileName;
		public int	partIndex;

		public FileLogPart(String folderPath, String newFileName) {
			super();
			this.folderPath = folderPath;
			this.fullPath = Fn.buildPath(folderPath, newFileName);
			this.fileName = newFileName;
			this.partIndex = 0;
		}

		public boolean isSameFileName(String fileName) {
			return this.fileName.compareToIgnoreCase(fileName) == 0;
		}

		public boolean isSameFileName(FileLogPart otherFile) {
			return isSameFileName(otherFile.fileName);
		}

		@Override
		public FileLogPart clone() {
			try {
				// Shallow copy; the fields are strings and an int, so changing the copy's fields
				// leaves the original untouched.
				return (FileLogPart) super.clone();
			} catch (CloneNotSupportedException e) {
				// Сюда не попадаем, т.к. поддерживается.
				return null;
			}
		}
	}

}
