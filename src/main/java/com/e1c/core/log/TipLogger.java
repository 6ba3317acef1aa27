/*
 * Stores text log records in per-period file pairs: a .log file holding each record's raw bytes
 * followed by \r\n, and an .idx file of fixed 17-byte entries giving each record's time offset,
 * log position, length and state. Writers take the write lock and switch to the current period's
 * pair when the time leaves the open period. They buffer a batch in memory and append it to both
 * files. Disk sync happens on flush(), close, rotation or once more than 1024 entries are
 * unsynced. Readers binary-search an index for the first entry at or after a start time, then
 * stream contiguous groups of records through BufferedReader, moving from one period's pair to the
 * next. The open LogFiles and the cached period bounds are changed only under the write lock, and
 * only the open period's files are read under the read lock.
 */
package com.e1c.core.log;

import com.e1c.base.BoxedInt;
import com.e1c.base.BytesSegment;
import com.e1c.base.collection.CloseableEnumeration;
import com.e1c.base.concurrent.ILock;
import com.e1c.base.concurrent.IReadWriteLock;
import com.e1c.base.exception.AggregateException;
import com.e1c.base.exception.FileNotFoundException;
import com.e1c.base.exception.IllegalFormatException;
import com.e1c.base.exception.UncheckedError;
import com.e1c.base.funcs.Act;
import com.e1c.base.io.IAsyncFlusher;
import com.e1c.base.io.ICompoundPath;
import com.e1c.base.io.IFlushSupported;
import com.e1c.base.log.ITipLogger;
import com.e1c.base.log.PeriodOfDay;
import com.e1c.base.text.IStrEncoder;
import com.e1c.base.time.Duration;
import com.e1c.base.time.IDateTime;
import com.e1c.base.time.IDateTimeProvider;
import com.e1c.core.Close;
import com.e1c.core.collection.En;
import com.e1c.core.collection.LineList;
import com.e1c.core.concurrent.FakeLock;
import com.e1c.core.io.ByteArrayOutputStreamEx;
import com.e1c.core.io.Fs;
import com.e1c.core.io.Io;
import com.e1c.core.io.SplitPath;
import com.e1c.core.io.ThrottlingCalls;
import com.e1c.core.text.Str;
import com.e1c.core.text.StrEncoderUtf8;
import com.e1c.core.time.DateFormatters;
import com.e1c.core.time.DateTime;
import com.e1c.core.time.DateTimeProvider;
import com.e1c.meta.Dto;
import com.e1c.meta.Fast;
import com.e1c.meta.IsFactory;
import com.e1c.meta.Nullable;
import com.e1c.meta.ReturnNull;
import com.e1c.meta.Threadsafe;
import com.e1c.meta.UnixMillis;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DateFormat;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Consumer;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

/**
 * Хранилище записей журнала регистрации в файлах на жестком диске.</p><p>
 * - записи добавляются только в конец файла;</p><p>
 * - для каждого файла журнала ведется файл индекса;</p><p>
 * - все методы являются потокобезопасными. Файлы журнала и файлы индекса разделены.</p><p>
 * - методы чтения позволяют указать диапазон дат и потоково читать записи;</p><p>
 * - данный класс может быть унаследован для настройки формата файлов журнала,
 * их периодичности, формата записи.</p>
 */
@Threadsafe
public class TipLogger implements ITipLogger {
  /**
   * Folder holding every .log/.idx pair; it is created on first open if it does not exist.
   */
  protected final String logFolderPath;
  /**
   * Shared by writers (write lock) and by readers of the open period's files (read lock);
   * TipReadWriteLock shows how the two interact.
   */
  protected final IReadWriteLock rwLocker;
  /**
   * Reused for every batch and touched only under the write lock, so two threads never fill its
   * buffers at once.
   */
  protected final LogWriteBuffers recordBuffers;
  /**
   * Holds no state, so one instance serves searches and every RecordsEnumeration's BufferedReader.
   */
  protected final LogReader reader;

  /**
   * Time of the newest record known in the open period; volatile because lastRecordDateTime reads
   * it without taking the lock.
   */
  protected volatile IDateTime lastDateTime = null;
  /**
   * Start and exclusive end of the open pair's period, set together in openFileIfNot_noSync; index
   * times are stored as offsets from beginOfPeriod.
   */
  protected volatile IDateTime beginOfPeriod = null;
  protected volatile IDateTime nextBeginOfPeriod = null;
  /**
   * Wall-clock milliseconds of the last flush that actually synced data, taken from
   * System.currentTimeMillis rather than timeProvider.
   */
  protected volatile long lastFlushTime = 0;
  /**
   * Null until the first write or lastRecordDateTime call, and null again after close, including
   * the close done by a failed batch.
   */
  protected volatile LogFiles openedLogFiles = null;

  protected final IStrEncoder encoder;
  protected final IDateTimeProvider timeProvider;
  protected final IFileRotationPolicy fileRotation;
  /**
   * Default rate cap for the batch overloads that take no explicit rate.
   */
  protected final int recordsPerSecond = 80_000;
  /**
   * Both the largest batch that write(Enumeration, int) hands to one writeBatch call and the
   * unsynced-entry count above which writeBatch syncs to disk.
   */
  protected final int maxSolidBatchSize = 1024;
  protected final IAsyncFlusher flusher;

  /**
   * Uses the system clock, daily files named eventLog_ plus a yyyy_MM_dd date, UTF-8 and no
   * asynchronous flusher.
   */
  public TipLogger(String logFolderPath) {
    this(logFolderPath, new DateTimeProvider(), null);
  }

  @Fast
  public TipLogger(String logFolderPath, IAsyncFlusher flusher) {
    this(logFolderPath, new DateTimeProvider(), flusher);
  }

  @Fast
  public TipLogger(String logFolderPath, IDateTimeProvider timeProvider) {
    this(logFolderPath, timeProvider, null);
  }

  @Fast
  public TipLogger(String logFolderPath, IDateTimeProvider timeProvider, @Nullable IAsyncFlusher flusher) {
    this(logFolderPath, timeProvider, new DayFileRotationPolicy(PeriodOfDay.H24, "eventLog_", ""),
      new StrEncoderUtf8(), flusher);
  }

  /**
   * A null flusher is replaced by a stub that does nothing, so later claimFlush calls need no null
   * check; every other argument must be non-null.
   */
  @Fast
  public TipLogger(String logFolderPath, IDateTimeProvider timeProvider, IFileRotationPolicy fileRotation,
                   IStrEncoder encoder, @Nullable IAsyncFlusher flusher) {
    if (flusher == null) {
      flusher = new AsyncFlusherStub();
    }
    this.flusher = flusher;
    this.rwLocker = new TipReadWriteLock();
    this.logFolderPath = Objects.requireNonNull(logFolderPath);
    this.fileRotation = Objects.requireNonNull(fileRotation);
    this.encoder = Objects.requireNonNull(encoder);
    this.timeProvider = Objects.requireNonNull(timeProvider);
    recordBuffers = new LogWriteBuffers();
    reader = new LogReader();
  }

  /**
   * Returns the open pair's path if there is one; otherwise it builds the path for the current
   * time's period without opening or creating anything.
   */
  public String currentLogFilePath() {
    LogFiles files = openedLogFiles;
    if (files != null) {
      return files.logFilePath;
    }
    String tplName = fileRotation.makeFileName(timeProvider.currentTime());
    return makeLogFilePath(tplName).get();
  }

  /**
   * Записать одно событие в журнал.
   */
  public void write(String rec) {
    // Like the enumeration overload, this skips an empty string; the record is written as its own
    // one-entry batch.
    if (rec.isEmpty()) {
      return;
    }
    BytesSegment bytes = encoder.strEncode(rec);
    writeBatch(Collections.singletonList(bytes));
    flusher.claimFlush(this);
  }

  /**
   * Записать пачку событий в журнал.
   * @return количество записанных записей и время ожидания.
   */
  public WriteResult write(Iterable<String> recs) {
    // The iterator is passed to Close.closeOne after writing, also when writing throws.
    Iterator<String> it = recs.iterator();
    try {
      return write(En.fromIter(it), recordsPerSecond);
    } finally {
      Close.closeOne(it);
    }
  }

  /**
   * Записать пачку событий в журнал.
   * @return количество записанных записей и время ожидания.
   */
  public WriteResult write(Enumeration<String> recs) {
    return write(recs, recordsPerSecond);
  }

  /**
   * Записать пачку событий в журнал. Пустые строки пропускаются.
   * @param recsPerSecond - запись не будет превышать это количество записей в секунду;
   *  если значение не больше 0, ограничение не применяется.
   * @return количество записанных записей и время ожидания.
   */
  public WriteResult write(Enumeration<String> recs, int recsPerSecond) {
    // Records accumulate in batch and are written out when the throttle reports a wait or the
    // batch reaches 1024 entries. Each batch therefore gets a single timestamp. Example with no
    // throttling and 2500 records: batches of 1024 and 1024 inside the loop, then 452 in the tail
    // step.
    long totalWait = 0, totalRecords = 0;
    // With no limit the throttle always reports zero wait, so only the size rule splits batches.
    IntSupplier throttle = () -> 0;
    if (recsPerSecond > 0) {
      ThrottlingCalls throttling = new ThrottlingCalls(recsPerSecond);
      throttle = throttling::throttleNextCall;
    }
    List<BytesSegment> batch = new ArrayList<>(32);
    while (recs.hasMoreElements()) {
      String nextStr = recs.nextElement();
      if (nextStr.isEmpty()) {
        continue;
      }
      BytesSegment nextRecord = encoder.strEncode(nextStr);
      batch.add(nextRecord);
      // Summed and reported as milliseconds in waitTime.
      int nextThrottle = throttle.getAsInt();
      totalWait += nextThrottle;
      if (nextThrottle > 0 || batch.size() >= maxSolidBatchSize) {
        writeBatch(batch);
        totalRecords += batch.size();
        batch.clear();
      }
    }
    // Writes the remainder; an input made only of empty strings writes nothing and reports zero
    // records.
    if (batch.size() > 0) {
      writeBatch(batch);
      totalRecords += batch.size();
    }
    WriteResult result = new WriteResult();
    result.countRecords = totalRecords;
    result.waitTime = Duration.ofMillis(totalWait);
    return result;
  }

  /**
   * Index entries appended since the open pair was last synced; 0 when nothing is open.
   */
  public int countUncommittedRecords() {
    LogFiles log = openedLogFiles;
    if (log == null) {
      return 0;
    }
    return log.countUncommittedRecords();
  }

  @Override
  public boolean flush() {
    // Returns true only when the open pair has index entries beyond the last synced position and
    // the index pointer sits on an entry boundary. In that case both files are synced and
    // lastFlushTime is updated.
    LogFiles files = openedLogFiles;
    if (files == null) {
      return false;
    }
    if (files.trySync()) {
    lastFlushTime = System.currentTimeMillis();
    return true;
    }
    return false;
  }

  /**
   * Reads lazily: files are opened one period at a time as the caller advances, and the caller
   * must close the enumeration to release an open file.
   */
  public CloseableEnumeration<LogRecord> readLazy(IDateTime fromInclusive, IDateTime toExclusive) {
    return new RecordsEnumeration(this, fromInclusive, toExclusive);
  }

  /**
   * Lists the paths each period in the range would use, lazily and without checking that the files
   * exist.
   */
  public Enumeration<LogFilesAtPoint> listRequiredFiles(IDateTime fromInclusive, IDateTime toInclusive) {
    Enumeration<NameAndTime> names = fileRotation.fileNamesInRange(fromInclusive, toInclusive);
    return En.map(names, (n) -> {
      LogFilesAtPoint files = new LogFilesAtPoint();
      files.timePoint = n.time;
      files.logFilePath = makeLogFilePath(n.name);
      files.idxFilePath = makeIdxFilePath(n.name);
      return files;
    });
  }

  public List<LogFilesAtPoint> listAllExistingFiles() {
    return listAllExistingFiles(null, null);
  }

  public List<LogFilesAtPoint> listAllExistingFiles(IDateTime fromInclusive, IDateTime toInclusive) {
    // Scans the folder for .log files whose names parse to a period start within the inclusive
    // bounds, where null means unbounded. Results are ordered by that start. The .idx path is
    // derived from the same base name and is not checked.
    List<LogFilesAtPoint> result = new ArrayList<>();
    String logExt = getLogFileExtension();
    long from = fromInclusive == null ? Long.MIN_VALUE : fromInclusive.toEpochMilli();
    long to = toInclusive == null ? Long.MAX_VALUE : toInclusive.toEpochMilli();
    Fs.forEachFile(logFolderPath, (dir, file) -> {
      if (!file.endsWith(logExt)) {
        return;
      }
      IDateTime point = fileRotation.tryParseFileName(file);
      if (point == null) {
        return;
      }
      if (point.toEpochMilli() < from) {
        return;
      }
      if (point.toEpochMilli() > to) {
        return;
      }
      String withoutExt = file.substring(0, file.length() - logExt.length());
      LogFilesAtPoint atPoint = new LogFilesAtPoint();
      atPoint.timePoint = point;
      atPoint.logFilePath = makeLogFilePath(withoutExt);
      atPoint.idxFilePath = makeIdxFilePath(withoutExt);
      result.add(atPoint);
    });
    result.sort(Comparator.comparing((l) -> l.timePoint));
    return result;
  }

  @Override
  public LineList<LogRecord> readToList(IDateTime fromInclusive, IDateTime toExclusive) {
    return readToList(fromInclusive, toExclusive, Integer.MAX_VALUE);
  }

  /**
   * Passes records in [fromInclusive, toExclusive) to next. It stops after maxCount records but
   * keeps going while further records share the last one's millisecond, so records of one instant
   * are never split. Example: maxCount 2 and times 10, 20, 20, 30 gives 10, 20, 20 and stops at
   * 30. A maxCount of 0 is treated as 1, and a negative one throws. Returns the last record
   * passed, or null if none was.
   */
  public LogRecord forEach(IDateTime fromInclusive, IDateTime toExclusive, int maxCount, Consumer<LogRecord> next) {
    if (maxCount < 0) {
      throw new IllegalArgumentException();
    }
    if (maxCount == 0) {
      maxCount = 1;
    }
    long prevPoint = Long.MIN_VALUE;
    LogRecord rec, last = null;
    // Try-with-resources closes the enumeration's open file even when next throws or the loop
    // breaks early.
    try (RecordsEnumeration en = new RecordsEnumeration(this, fromInclusive, toExclusive)) {
      while (en.hasMoreElements()) {
        rec = en.nextElement();
        long curPoint = rec.time.toEpochMilli();
        if (maxCount > 0) {
          next.accept(rec);
          last = rec;
        } else {
          if (curPoint != prevPoint) {
            break;
          }
          next.accept(rec);
          last = rec;
        }
        prevPoint = curPoint;
        maxCount--;
      }
    }
    return last;
  }

  @Override
  public LineList<LogRecord> readToList(IDateTime fromInclusive, IDateTime toExclusive, int maxCount) {
    LineList<LogRecord> list = new LineList<>(256);
    forEach(fromInclusive, toExclusive, maxCount, list::add);
    return list;
  }

  /**
   * Может открыть (или создать) файл журнала текущего периода под блокировкой записи.
   */
  @ReturnNull
  public IDateTime lastRecordDateTime() {
    // Fast path without locking once the time is known.
    IDateTime time = lastDateTime;
    if (time != null) {
      return time;
    }
    // Opening restores lastDateTime from the last valid index entry. If the open pair has no
    // records the value stays null and null is returned.
    rwLocker.writeLock().lock();
    try {
      openFileIfNot_noSync(timeProvider.currentTime()); // Open the current log file (or create new one).
    } finally {
      rwLocker.writeLock().unlock();
    }
    return lastDateTime;
  }

  /**
   * Counts records from fromInclusive up to now by searching each period's index: the first period
   * from fromInclusive's offset, later ones from their start. The count per file is the span from
   * the found entry to the last one. Example: found at byte 34 and last at 153 gives (153 + 17 -
   * 34) / 17 = 8.
   */
  public long countRecords(IDateTime fromInclusive) {
    long totalCount = 0;
    IDateTime now = timeProvider.currentTime();
    for (IDateTime next = fromInclusive; next.compareTo(now) < 0; next = fileRotation.nextRotatedFileTime(next)) {
      SearchResults results = searchInternal(next);
      // Missing files, and periods with no entry at or after the point, add nothing.
      if (results == null || results.foundRecord == null) {
        continue;
      }
      long startPos = results.foundRecordPos;
      long endPos = results.lastRecordPos + RecordInfo.Size;
      long countInFile = (endPos - startPos) / RecordInfo.Size;
      totalCount += countInFile;
    }
    return totalCount;
  }

  /**
   * Uses the newest record time of the open period when one is known. Otherwise it walks the
   * periods up to now and compares fromInclusive against each file's last entry.
   */
  public boolean hasRecords(IDateTime fromInclusive) {
    IDateTime last = lastRecordDateTime();
    if (last != null) {
      return fromInclusive.compareTo(last) <= 0;
    }
    IDateTime now = timeProvider.currentTime();
    for (IDateTime next = fromInclusive; next.compareTo(now) < 0; next = fileRotation.nextRotatedFileTime(next)) {
      IdxLogFileInfo info = getFileInfo(next);
      if (info == null || info.lastRecord == null) {
        continue;
      }
      IDateTime lastTime = toRestoredTime(fileRotation.beginOfPeriod(next), info.lastRecord.time);
      if (fromInclusive.compareTo(lastTime) <= 0) {
        return true;
      }
    }
    return false;
  }

  public final IDateTime currentTime() {
    return timeProvider.currentTime();
  }

  public final IFileRotationPolicy getRotationPolicy() {
    return fileRotation;
  }

  public void close() {
    close(null);
  }

  /**
   * Закрывает файлы и блокирует запись в логгер на все время выполнения проверки check.
   */
  public void close(Act check) {
    // Errors from sync, from closing and from check are collected and thrown together only after
    // the write lock is released. A failing sync therefore does not stop the files from being
    // closed.
    List<Exception> errors = new ArrayList<>();
    // Uninterruptible, so an interrupted thread still closes the files.
    rwLocker.writeLock().uninterruptibleLock();
    try {
      if (openedLogFiles != null) {
        try {
          openedLogFiles.trySync();
        } catch (Exception e) {
          errors.add(e);
        }
        openedLogFiles.close();
        openedLogFiles = null;
      }
      lastDateTime = null;
      beginOfPeriod = null;
      nextBeginOfPeriod = null;
      // Drops any buffered bytes not yet written, such as those of a batch that failed midway.
      recordBuffers.clear();
      if (check != null) {
        check.apply();
      }
    } catch (Exception ex) {
      errors.add(ex);
    } finally {
      rwLocker.writeLock().unlock();
    }
    AggregateException.tryThrowGroup(errors);
  }

  /**
   * Runs under the write lock. It reads the time once for the whole batch, moves to that period's
   * pair, and syncs if too many entries are unsynced. It then buffers every record and appends the
   * buffers to both files. The batch time is returned and also becomes lastDateTime.
   */
  protected IDateTime writeBatch(List<BytesSegment> records) {
    rwLocker.writeLock().lock();
    try {
      IDateTime dateTime = timeProvider.currentTime();
      rotateFile_noSync(dateTime);
      // Checked before appending, so any sync here covers only entries of earlier batches.
      openedLogFiles.tryCommitRecords(maxSolidBatchSize);
      recordBuffers.init(openedLogFiles, toRelativeTime(dateTime));
      try {
        for (BytesSegment rec : records) {
          recordBuffers.writeRecordToBuffers(rec);
        }
        recordBuffers.writeBuffersToLog(openedLogFiles);
        lastDateTime = dateTime;
        return dateTime;
      } catch (Throwable t0) {
        try {
          close();
        } catch (Throwable t) {
          t0.addSuppressed(t);
        }
        throw t0;
      }
    } finally {
      rwLocker.writeLock().unlock();
      // Runs after unlocking, also on failure, so the flusher is asked to flush without the lock
      // held.
      flusher.claimFlush(this);
    }
  }

  final protected int toRelativeTime(IDateTime currentTime) {
    return toRelativeTime(beginOfPeriod, currentTime);
  }

  /**
   * Сколько мс прошло с начала периода.
   */
  protected int toRelativeTime(IDateTime beginOfPeriod, IDateTime currentTime) {
    // Math.toIntExact throws ArithmeticException once the gap exceeds the int range of about 24.8
    // days. Example: 1.5 s after the period start gives 1500.
    return Math.toIntExact(currentTime.toEpochMilli() - beginOfPeriod.toEpochMilli());
  }

  protected IDateTime toRestoredTime(IDateTime beginOfPeriod, int ticksFromBeginOfPeriod) {
    // Inverse of toRelativeTime: the period start plus the stored offset.
    return DateTime.of(beginOfPeriod.toEpochMilli() + ticksFromBeginOfPeriod);
  }

  final protected IDateTime toRestoredTime(int relativeTime) {
    return toRestoredTime(beginOfPeriod, relativeTime);
  }

  protected ILock getReadLock(IDateTime beginOfPeriod) {
    if (beginOfPeriod.equals(this.beginOfPeriod)) {
      return rwLocker.readLock(); // блокировка для текущего файла
    }
    return FakeLock.Instance; // блокировка для предыдущих файлов не требуется
  }

  /**
   * Searches with offset 0, so any entry qualifies and the result carries the file's first and
   * last entries and its entry count. Returns null when the pair does not exist. Closing in both
   * catch and finally does no harm because LogFiles.close returns early once closed.
   */
  protected IdxLogFileInfo getFileInfo(IDateTime point) {
    LogFiles log;
    try {
      log = openForRead(point);
    } catch (FileNotFoundException e) {
      return null;
    }
    ILock lock = getReadLock(fileRotation.beginOfPeriod(point));
    try {
      return searchInternal(lock, log, 0);
    } catch (Throwable t) {
      Close.closeOne(t, log);
      throw t;
    } finally {
      log.close();
    }
  }

  /**
   * Like getFileInfo, but it searches from point's offset within its period, so foundRecord is the
   * first entry at or after point.
   */
  protected SearchResults searchInternal(IDateTime point) {
    LogFiles log;
    try {
      log = openForRead(point);
    } catch (FileNotFoundException e) {
      return null;
    }
    IDateTime begin = fileRotation.beginOfPeriod(point);
    ILock lock = getReadLock(begin);
    try {
      return searchInternal(lock, log, toRelativeTime(begin, point));
    } catch (Throwable t) {
      Close.closeOne(t, log);
      throw t;
    } finally {
      log.close();
    }
  }

  /**
   * Двоичный поиск в файле индекса первой записи со временем не раньше timePoint.
   * Если такой записи нет, foundRecord остается null.
   * @param openedLog Закрывается потребителем.
   */
  protected SearchResults searchInternal(ILock lock, LogFiles openedLog, int timePoint) {
    // The lock is held only around each index read rather than across the whole search, so writers
    // can append between steps. The range searched is fixed by the length read first.
    SearchResults results = new SearchResults();
    int secSize = RecordInfo.Size;
    long fileSize = 0, lPos = 0, rPos = 0;
    RecordInfo leftSec, rightSec;
    lock.lock();
    try {
      fileSize = openedLog.idxLength();
      results.countRecords = fileSize / secSize;
      // A trailing partial entry is left out of the search and reported through wrongFileSize.
      // Example: 40 bytes gives 2 entries and 6 extra bytes.
      if (fileSize % secSize != 0) {
        results.wrongFileSize = true;
        fileSize = results.countRecords * secSize;
      }
      if (fileSize == 0) {
        return results;
      }
      // A single entry is both first and last, and it counts as found only if its time is not
      // before timePoint.
      if (fileSize == secSize) {
        RecordInfo onlySec = reader.readRecordInfo(openedLog, 0);
        results.firstRecord = onlySec;
        results.lastRecord = onlySec;
        results.lastRecordPos = 0;
        if (timePoint > onlySec.time) {
          return results;
        }
        results.foundRecordPos = 0;
        results.foundRecord = onlySec;
        return results;
      }
      rPos = fileSize - secSize;
      leftSec = reader.readRecordInfo(openedLog, lPos);
      rightSec = reader.readRecordInfo(openedLog, rPos);
    } finally {
      lock.unlock();
    }
    results.countSeeks = 3;
    results.firstRecord = leftSec.clone();
    results.lastRecord = rightSec.clone();
    results.lastRecordPos = rPos;
    if (rightSec.time < timePoint) {
      return results; // запись не найдена
    }
    if (timePoint <= leftSec.time) {
      results.foundRecordPos = lPos;
      results.foundRecord = leftSec;
      return results; // это нужная запись
    }
    // Invariant: leftSec.time < timePoint <= rightSec.time, with both positions kept at multiples
    // of the entry size. The midpoint rounds down to an entry boundary, and the loop ends when the
    // two positions are adjacent entries, leaving rPos at the first match. Example: lPos 0 and
    // rPos 153 give mPos = (153 / 2 / 17) * 17 = 68.
    while (lPos < rPos) {
      long mPos = lPos + ((rPos - lPos) / 2 / secSize) * secSize;
      if (lPos == mPos) {
        break;
      }
      results.countSeeks++;
      lock.lock();
      RecordInfo medSec;
      try {
        medSec = reader.readRecordInfo(openedLog, mPos);
      } finally {
        lock.unlock();
      }
      if (timePoint <= medSec.time) {
        rPos = mPos;
        rightSec = medSec;
      } else {
        lPos = mPos;
        leftSec = medSec;
      }
    }
    if (timePoint > rightSec.time) {
      return results; // запись не найдена
    }
    results.foundRecordPos = rPos;
    results.foundRecord = rightSec;
    return results; // это нужная запись
  }

  /**
   * Методы с постфиксом _noSync не синхронизированы и вызываются под блокировкой записи.
   * @return true, если файл был открыт заново.
   */
  protected boolean rotateFile_noSync(IDateTime currentTime) {
    // First use: open or create the pair for the current time.
    if (openedLogFiles == null) {
      openFileIfNot_noSync(currentTime);
      return true;
    }
    // Stays on the open pair while the time is inside its period. A time before beginOfPeriod, as
    // after the clock moves back, also switches files.
    if (currentTime.compareTo(nextBeginOfPeriod) < 0 && currentTime.compareTo(beginOfPeriod) >= 0) {
      return false;
    }
    // The outgoing pair is synced before it is closed, so its last entries reach the disk.
    flush();
    openedLogFiles.close();
    openedLogFiles = null;
    openFileIfNot_noSync(currentTime);
    return true;
  }

  @Override
  @UnixMillis
  public long lastFlushTime() {
    return lastFlushTime;
  }

  /**
   * Opens or creates the pair for currentTime's period, positions both files after the last valid
   * entry and sets the cached period bounds. openedLogFiles is assigned last, so a thread that
   * reads the volatile field as non-null also sees the bounds.
   */
  protected void openFileIfNot_noSync(IDateTime currentTime) {
    if (openedLogFiles != null) {
      return;
    }
    if (!Fs.folderExists(logFolderPath)) {
      Fs.createPath(logFolderPath);
    }
    LogFiles log = openOrCreateForAppend(currentTime);
    RecordInfo lastPos = null;
    try {
      // On failure the pair is closed before the error propagates, leaving openedLogFiles null.
      lastPos = log.seekToAppend(reader);
    } catch (RuntimeException e) {
      Close.closeOne(e, log);
      throw UncheckedError.wrapError(e);
    }
    beginOfPeriod = fileRotation.beginOfPeriod(currentTime);
    nextBeginOfPeriod = fileRotation.nextRotatedFileTime(currentTime);
    if (lastPos != null) {
      lastDateTime = toRestoredTime(beginOfPeriod, lastPos.time);
    }
    openedLogFiles = log;
  }

  protected ICompoundPath makeIdxFilePath(String fileNameWithoutExt) {
    return SplitPath.of(logFolderPath, fileNameWithoutExt + getIdxFileExtension());
  }

  protected ICompoundPath makeLogFilePath(String fileNameWithoutExt) {
    return SplitPath.of(logFolderPath, fileNameWithoutExt + getLogFileExtension());
  }

  /**
   * Overridable extensions; listAllExistingFiles uses the log extension both to filter names and
   * to strip them.
   */
  protected String getIdxFileExtension() {
    return ".idx";
  }

  protected String getLogFileExtension() {
    return ".log";
  }

  @IsFactory
  protected LogFiles openOrCreateForAppend(IDateTime date) {
    // Both files are opened read-write and positioned at their ends; seekToAppend then moves them
    // back to just after the last valid entry.
    String tplName = fileRotation.makeFileName(date);
    ICompoundPath logPath = makeLogFilePath(tplName);
    ICompoundPath idxPath = makeIdxFilePath(tplName);
    return LogFiles.openOrCreateForAppend(logPath.get(), idxPath.get());
  }

  @IsFactory
  protected LogFiles openForRead(IDateTime date) {
    // Read-only open used by searches and enumerations; callers treat FileNotFoundException as a
    // period without files.
    String tplName = fileRotation.makeFileName(date);
    ICompoundPath logPath = makeLogFilePath(tplName);
    ICompoundPath idxPath = makeIdxFilePath(tplName);
    return LogFiles.openForRead(logPath.get(), idxPath.get());
  }

  /**
   * Used when no flusher is given: claimFlush does nothing and reports success. Data then reaches
   * disk only through flush, close, rotation or the unsynced-entry threshold.
   */
  protected class AsyncFlusherStub implements IAsyncFlusher {
    @Override
    public boolean claimFlush(IFlushSupported obj) {
      return true;
    }
  }

  /**
   * Periods start at the beginning of the day, and the next one starts periodOfDay hours after
   * that. Names are the prefix, a yyyy_MM_dd date and the suffix, so the default logger writes
   * eventLog_ followed by the date.
   */
  protected static final class DayFileRotationPolicy implements IFileRotationPolicy {
    protected static final Supplier<DateFormat> dateFormatter = DateFormatters.get("yyyy_MM_dd");
    protected final PeriodOfDay periodOfDay;
    protected final String filePrefix;
    protected final String fileSuffix;

    public DayFileRotationPolicy(PeriodOfDay periodOfDay, String filePrefix, String fileSuffix) {
      this.periodOfDay = Objects.requireNonNull(periodOfDay);
      this.filePrefix = Objects.requireNonNull(filePrefix);
      this.fileSuffix = Objects.requireNonNull(fileSuffix);
    }

    @Override
    public Enumeration<NameAndTime> fileNamesInRange(IDateTime fromInclusive, IDateTime toInclusive) {
      // Lazy: each step snaps the current time to its period start, emits that start and its name,
      // then advances. A fromInclusive in the middle of a day therefore still yields that day's
      // file.
      return new Enumeration<>() {
        IDateTime current = fromInclusive;

        @Override
        public boolean hasMoreElements() {
          return current.compareTo(toInclusive) <= 0;
        }

        @Override
        public NameAndTime nextElement() {
          if (!hasMoreElements()) {
            throw new NoSuchElementException();
          }
          NameAndTime result = new NameAndTime();
          current = beginOfPeriod(current);
          result.name = makeFileName(current);
          result.time = current;
          current = nextRotatedFileTime(current);
          return result;
        }
      };
    }

    public String filePrefix() {
      return filePrefix;
    }

    public String fileSuffix() {
      return fileSuffix;
    }

    @Override
    public IDateTime beginOfPeriod(IDateTime dateTime) {
      return dateTime.getBeginOfDay();
    }

    @Override
    public String makeFileName(IDateTime date) {
      String dt = dateFormatter.get().format(new Date(date.toEpochMilli()));
      return Str.concat(filePrefix(), dt, fileSuffix());
    }

    @Override
    public IDateTime tryParseFileName(String fileName) {
      // The date is parsed right after the prefix. When the suffix is non-empty and characters
      // follow the date, they must begin with the suffix, and anything after it, such as the file
      // extension, is ignored. Any throwable during parsing yields null.
      if (!fileName.startsWith(filePrefix)) {
        return null;
      }
      try {
        ParsePosition pos = new ParsePosition(filePrefix.length());
        IDateTime dt = DateTime.of(dateFormatter.get().parse(fileName, pos));
        if (!fileSuffix.isEmpty() && pos.getIndex() < fileName.length()) {
          if (!fileName.regionMatches(pos.getIndex(), fileSuffix, 0, fileSuffix.length())) {
            return null;
          }
        }
        return beginOfPeriod(dt);
      } catch (Throwable e) {
        return null;
      }
    }

    public boolean shouldToChangeFile(IDateTime prevRecord, IDateTime currentTime) {
      // True when currentTime falls in a later period than prevRecord.
      return beginOfPeriod(prevRecord).compareTo(beginOfPeriod(currentTime)) < 0;
    }

    @Override
    public IDateTime nextRotatedFileTime(IDateTime current) {
      return beginOfPeriod(current).plusHours(periodOfDay.hours());
    }

    public IDateTime prevRotatedFileTime(IDateTime current, int countPeriods) {
      // Moves back countPeriods periods from the start of current's period.
      return beginOfPeriod(current).plusHours(-periodOfDay.hours() * countPeriods);
    }
  }

  /**
   * One 17-byte index entry in this order: a 4-byte time offset, the record's 8-byte offset in the
   * log file, its 4-byte length without the trailing \r\n, and a 1-byte state. The entry is
   * written big-endian by DataOutputStream and read back through DataInput.
   */
  protected static final class RecordInfo implements Cloneable {
    public static final int Size = Integer.BYTES + Long.BYTES + Integer.BYTES + Byte.BYTES;
    /// Время записи, мс с начала периода
    public int time;
    public long recordPos;
    public int recordSize;
    /**
     * Set to 1 for entries written here; isRecordInfoValid also accepts 0, but seekToAppend
     * resumes only after an entry in state 1.
     */
    public byte state;

    @Override
    public RecordInfo clone() {
      RecordInfo c = new RecordInfo();
      c.time = time;
      c.recordPos = recordPos;
      c.recordSize = recordSize;
      c.state = state;
      return c;
    }
  }

  /**
   * time holds the index entry's offset from the period start, which decodeRecord adds to the
   * period's begin.
   */
  protected static class EncodedRecord {
    @UnixMillis
    public int time;
    public BytesSegment data;
  }

  /**
   * Caches the file pointer in position, so getFilePointer answers from memory after its first
   * call. -1 means unknown, and every read, write and seek overload here keeps the cache in step.
   * The methods are synchronized so the cache and the real pointer change together.
   */
  protected static class RandomAccessFileEx extends RandomAccessFile {
    protected long position = -1;

    public RandomAccessFileEx(String name, String mode) throws java.io.FileNotFoundException {
      super(name, mode);
    }

    public RandomAccessFileEx(File file, String mode) throws java.io.FileNotFoundException {
      super(file, mode);
    }

    @Override
    public synchronized void write(int b) throws IOException {
      super.write(b);
      if (position >= 0) {
        position += 1;
      }
    }

    @Override
    public synchronized void write(byte[] b) throws IOException {
      super.write(b);
      if (position >= 0) {
        position += b.length;
      }
    }

    @Override
    public synchronized void write(byte[] b, int off, int len) throws IOException {
      super.write(b, off, len);
      if (position >= 0) {
        position += len;
      }
    }

    @Override
    public synchronized long getFilePointer() throws IOException {
      if (position < 0) {
        position  = super.getFilePointer();
      }
      return position;
    }

    @Override
    public synchronized int read(byte[] b) throws IOException {
      int n = super.read(b);
      // A result of -1 at end of file leaves the position unchanged.
      if (position >= 0 && n != -1) {
        position += n;
      }
      return n;
    }

    @Override
    public synchronized int read() throws IOException {
      int n = super.read();
      if (position >= 0 && n != -1) {
        position += 1;
      }
      return n;
    }

    @Override
    public synchronized int read(byte[] b, int off, int len) throws IOException {
      int n = super.read(b, off, len);
      if (position >= 0 && n != -1) {
        position += n;
      }
      return n;
    }

    @Override
    public synchronized void seek(long pos) throws IOException {
      super.seek(pos);
      position = pos;
    }
  }

  /**
   * Both views wrap one non-fair ReentrantLock, so readers exclude each other as well as writers.
   * The shared writers counter counts threads holding or waiting for the write lock. Readers wait
   * until it drops to zero, so a queued writer goes ahead of new readers.
   */
  protected static class TipReadWriteLock implements IReadWriteLock {
    protected ILock rLock;
    protected ILock wLock;

    public TipReadWriteLock() {
      ReentrantLock rwLock = new ReentrantLock(false);
      BoxedInt writers = BoxedInt.of(0);
      wLock = new WLock(rwLock, writers);
      rLock = new RLock(rwLock, writers);
    }

    @Override
    public ILock readLock() {
      return rLock;
    }

    @Override
    public ILock writeLock() {
      return wLock;
    }

    protected static class WLock implements ILock {
      protected final Lock wLock;
      protected final BoxedInt writers;

      public WLock(Lock wLock, BoxedInt writers) {
        this.wLock = wLock;
        this.writers = writers;
      }

      @Override
      public void uninterruptibleLock() {
        // Counted before blocking, so readers that arrive meanwhile already wait.
        synchronized (writers) {
          writers.value++;
        }
        wLock.lock();
      }

      @Override
      public void lock() throws CancellationException {
        synchronized (writers) {
          writers.value++;
        }
        try {
          wLock.lockInterruptibly();
        } catch (InterruptedException e) {
          // The writer no longer waits, so it is uncounted and waiting readers are woken.
          synchronized (writers) {
            writers.value--;
            writers.notifyAll();
          }
          throw UncheckedError.wrapError(e);
        }
      }

      @Override
      public void unlock() {
        // Releases first, then decrements and wakes waiting readers once no writer is left.
        wLock.unlock();
        synchronized (writers) {
          writers.value--;
          if (writers.value == 0) {
            writers.notifyAll();
          } else if (writers.value < 0) {
            writers.notifyAll();
            throw new IllegalStateException("Function unlock()  was called more times than lock().");
          }
        }
      }
    }

    protected static class RLock implements ILock {
      protected final Lock rLock;
      protected final BoxedInt writers;

      public RLock(Lock rLock, BoxedInt writers) {
        this.rLock = rLock;
        this.writers = writers;
      }

      @Override
      public void uninterruptibleLock() {
        throw new UnsupportedOperationException();
      }

      @Override
      public void lock() throws CancellationException {
        // Waits on the counter's monitor until no writer holds or awaits the lock, then takes the
        // shared lock. An interrupt while waiting is wrapped by UncheckedError.wrapError.
        while (true) {
          synchronized (writers) {
            if (writers.value == 0) {
              break;
            }
            try {
              writers.wait();
            } catch (InterruptedException e) {
              throw UncheckedError.wrapError(e);
            }
          }
        }
        if (rLock.tryLock()) {
          return;
        }
        try {
          rLock.lockInterruptibly();
        } catch (InterruptedException e) {
          throw UncheckedError.wrapError(e);
        }
      }

      @Override
      public void unlock() {
        rLock.unlock();
      }
    }
  }

  /**
   * Reads one file's index window in chunks of about 2 KB and groups consecutive entries until
   * their record bytes reach 4096. It then reads the whole group's log bytes in one read and
   * slices records out of that buffer. After a group is read, the log pointer sits where that
   * group ended, which is taken as the next group's first record.
   */
  protected static class BufferedReader {
    protected static final int LOG_BUFFER_CAPACITY = 4096;
    protected static final int IDX_BUFFER_CAPACITY = 2048;

    protected final IdxReadBuffer idxBuffer;
    protected final List<RecordInfo> group;
    protected int indexInGroup = 0;
    protected final ByteArrayOutputStreamEx logWriteBuffer;
    protected LogReadBuffer logReadBuffer;
    protected LogFiles log;
    protected final LogReader reader;

    public BufferedReader(LogReader reader) {
      this.reader = reader;
      idxBuffer = new IdxReadBuffer(RecordInfo.Size, IDX_BUFFER_CAPACITY);
      logWriteBuffer = new ByteArrayOutputStreamEx(LOG_BUFFER_CAPACITY);
      logReadBuffer = new LogReadBuffer(new byte[0], 0, 0);
      group = new ArrayList<>();
    }

    /**
     * Under the lock, limits the index window to the entries from idxPosFrom through idxPosTo. It
     * then loads the first group and moves the log pointer to that group's first record before
     * reading it.
     */
    public void setNewFile(ILock lock, LogFiles log, long idxPosFrom, long idxPosTo) {
      lock.lock();
      try {
        this.log = log;
        idxBuffer.reset(log, idxPosFrom, idxPosTo);
        group.clear();
        indexInGroup = 0;
        if (idxBuffer.fill(log) > 0) {
          idxBuffer.readGroup(reader, group, LOG_BUFFER_CAPACITY);
        }
        if (group.size() > 0) {
          log.logPosition(group.get(0).recordPos);
          readRecordsOfGroup();
        }
      } finally {
        lock.unlock();
      }
    }

    protected void readRecordsOfGroup() {
      logWriteBuffer.reset();
      reader.readRecords(log, group, logWriteBuffer);
      logReadBuffer = new LogReadBuffer(logWriteBuffer.getBuffer(), 0, logWriteBuffer.size());
    }

    /**
     * Takes the next group from index bytes already loaded; if none remain, it loads the next
     * chunk of the window and tries once more. Returns false at the end of the window.
     */
    protected boolean fillBuffers() {
      group.clear();
      indexInGroup = 0;
      if (0 == idxBuffer.readGroup(reader, group, LOG_BUFFER_CAPACITY)) {
        if (0 == idxBuffer.fill(log)) {
          return false;
        }
        if (0 == idxBuffer.readGroup(reader, group, LOG_BUFFER_CAPACITY)) {
          return false;
        }
      }
      readRecordsOfGroup();
      return true;
    }

    /**
     * The lock is taken only when file reads are needed; records of the current group come from
     * memory. On a fresh reader the window is empty, so this returns null without touching any
     * file.
     */
    public EncodedRecord readNext(ILock lock) {
      if (indexInGroup >= group.size()) {
        lock.lock();
        try {
          if (!fillBuffers()) {
            return null;
          }
        } finally {
          lock.unlock();
        }
      }
      RecordInfo info = group.get(indexInGroup);
      BytesSegment seg = reader.readRecord(logReadBuffer, info);
      indexInGroup++;
      EncodedRecord record = new EncodedRecord();
      record.data = seg;
      record.time = info.time;
      return record;
    }
  }

  /**
   * Owns one period's pair of open files: append pairs use RandomAccessFileEx for its cached
   * position, and read pairs use plain RandomAccessFile. lastCommittedPos tracks how far the index
   * has been synced, and closed makes close run only once.
   */
  protected static class LogFiles implements Closeable {
    protected final RandomAccessFile log;
    protected final RandomAccessFile idx;
    protected final String logFilePath;
    protected final String idxFilePath;
    protected boolean closed = false;
    protected final int recordInfoSize;

    /**
     * Позиция в файле индекса, до которой данные уже синхронизированы с диском.
     */
    protected long lastCommittedPos = 0;

    protected LogFiles(RandomAccessFile log, RandomAccessFile idx, String logPath, String idxPath) {
      this.log = log;
      this.idx = idx;
      logFilePath = logPath;
      idxFilePath = idxPath;
      recordInfoSize = RecordInfo.Size;
    }

    @IsFactory
    protected static LogFiles openOrCreateForAppend(String logPath, String idxPath) {
      RandomAccessFile log;
      try {
        log = new RandomAccessFileEx(logPath, "rw");
      } catch (java.io.FileNotFoundException e) {
        throw UncheckedError.wrapError(e);
      }
      RandomAccessFile idx;
      try {
        idx = new RandomAccessFileEx(idxPath, "rw");
      } catch (java.io.FileNotFoundException e) {
        Close.closeOne(e, log);
        throw UncheckedError.wrapError(e);
      } catch (Throwable t) {
        Close.closeOne(t, log);
        throw t;
      }
      LogFiles file = new LogFiles(log, idx, logPath, idxPath);
      try {
        log.seek(log.length());
        idx.seek(idx.length());
      } catch (IOException e) {
        Close.closeOne(e, file);
        throw UncheckedError.wrapError(e);
      }
      return file;
    }

    @IsFactory
    protected static LogFiles openForRead(String logPath, String idxPath) {
      RandomAccessFile log;
      try {
        log = new RandomAccessFile(logPath, "r");
      } catch (java.io.FileNotFoundException e) {
        throw FileNotFoundException.notFound(logPath);
      }
      RandomAccessFile idx;
      try {
        idx = new RandomAccessFile(idxPath, "r");
      } catch (java.io.FileNotFoundException e) {
        Close.closeOne(e, log);
        throw FileNotFoundException.notFound(idxPath);
      } catch (Throwable t) {
        Close.closeOne(t, log);
        throw t;
      }
      return new LogFiles(log, idx, logPath, idxPath);
    }

    /**
     * В принципе - это синхронный метод.
     */
    synchronized public boolean trySync() {
      // Syncs only when the index pointer sits on an entry boundary and has moved past
      // lastCommittedPos, and the log is synced before the index. Example: pointer 170 and
      // committed 85 sync both files and set committed to 170, while pointer 171 skips the sync.
      if (closed) {
        return false;
      }
      try {
        long curPos = idx.getFilePointer();
        if (curPos % recordInfoSize != 0) {
          return false;
        }
        if (lastCommittedPos >= curPos) {
          return false;
        }
        log.getFD().sync();
        idx.getFD().sync();
        lastCommittedPos = curPos;
        return true;
      } catch (IOException e) {
        throw UncheckedError.wrapError(e);
      }
    }

    public long logPosition() {
      try {
        return log.getFilePointer();
      } catch (IOException e) {
        throw UncheckedError.wrapError(e);
      }
    }

    public long idxPosition() {
      try {
        return idx.getFilePointer();
      } catch (IOException e) {
        throw UncheckedError.wrapError(e);
      }
    }

    public void idxPosition(long newPosition) {
      try {
        idx.seek(newPosition);
      } catch (IOException e) {
        throw UncheckedError.wrapError(e);
      }
    }

    public void logPosition(long newPosition) {
      try {
        log.seek(newPosition);
      } catch (IOException e) {
        throw UncheckedError.wrapError(e);
      }
    }

    public long idxLength() {
      try {
        return idx.length();
      } catch (IOException e) {
        throw UncheckedError.wrapError(e);
      }
    }

    @ReturnNull
    synchronized public RecordInfo seekToAppend(LogReader reader) {
      if (closed) {
        return null;
      }
      // Leaves a trailing partial entry out, then walks backwards to the last entry in state 1
      // that passes isRecordInfoValid. The index is left just after that entry and the log just
      // after its record's \r\n, so later appends overwrite whatever followed. Example: 40 bytes
      // gives 34 as the end of full entries, and the entry at 17 is checked first. Without such an
      // entry both files restart at 0.
      long idxSize = idxLength();
      long lastPos = idxSize;
      if (idxSize % RecordInfo.Size > 0) {
        lastPos = (idxSize / RecordInfo.Size) * RecordInfo.Size;
        idxSize = lastPos;
      }
      if (idxSize == 0) {
        idxPosition(0);
        logPosition(0);
        lastCommittedPos = 0;
        return null;
      }
      while (lastPos >= RecordInfo.Size) {
        lastPos -= RecordInfo.Size;
        idxPosition(lastPos);
        TipLogger.RecordInfo pos = reader.readRecordInfo(idx);
        if (pos.state != 1 || !reader.isRecordInfoValid(pos)) {
          continue;
        }
        seekAfterRecord(pos);
        // Everything up to the resume point is counted as already synced.
        lastCommittedPos = idxPosition();
        return pos;
      }
      idxPosition(0);
      logPosition(0);
      lastCommittedPos = 0;
      return null;
    }

    public void writeBuffersToFiles(ByteArrayOutputStreamEx logBuf, ByteArrayOutputStreamEx idxBuf) {
      // Log bytes are written before the index entries that point at them.
      logBuf.rewriteTo(log);
      idxBuf.rewriteTo(idx);
    }

    synchronized public boolean tryCommitRecords(int uncommittedMaxCount) {
      // Syncs only when more than uncommittedMaxCount entries are unsynced. With 1024 from
      // writeBatch, a sync happens before the next batch once at least 1025 entries are pending.
      if (lastCommittedPos >= idxPosition()) {
        return false;
      }
      if (countUncommittedRecords() > uncommittedMaxCount) {
        return trySync();
      }
      return false;
    }

    synchronized public int countUncommittedRecords() {
      if (closed) {
        return 0;
      }
      // Clamped so a huge unsynced range still fits an int.
      long v = (idxPosition() - lastCommittedPos) / RecordInfo.Size;
      if (v > Integer.MAX_VALUE) {
        return Integer.MAX_VALUE;
      }
      return (int) v;
    }

    /**
     * Ставит позицию в файле журнала сразу за записью и следующими за ней символами \r\n.
     */
    protected void seekAfterRecord(TipLogger.RecordInfo pos) {
      // Example: a record at 100 with length 10 leaves the log pointer at 112.
      logPosition(pos.recordPos + pos.recordSize + 2);
    }

    @Override
    synchronized public void close() {
      if (closed) {
        return;
      }
      closed = true;
      Close.closeAll(Arrays.asList(log, idx));
    }
  }

  /**
   * Collects one batch in memory: each record's bytes plus \r\n go to logBuf and one index entry
   * per record goes to idxBuf. Each entry's log offset is logStartPos plus the bytes buffered
   * before it. Example: a log pointer of 1000 and a first record of 10 bytes give offsets 1000 and
   * 1012.
   */
  protected static class LogWriteBuffers {
    protected final ByteArrayOutputStreamEx logBuf;
    protected final ByteArrayOutputStreamEx idxBuf;
    protected long logStartPos = 0;
    /**
     * Holds the batch offset from the period start, as passed to init; it is stamped on every
     * entry of the batch.
     */
    protected int ticksAtBeginOfPeriod = 0;

    public LogWriteBuffers() {
      logBuf = new ByteArrayOutputStreamEx();
      idxBuf = new ByteArrayOutputStreamEx();
    }

    public void clear() {
      logBuf.reset();
      idxBuf.reset();
    }

    public int size() { return logBuf.size(); }

    public void init(LogFiles log, int ticksAtBeginOfPeriod) {
      // Writes out anything still buffered first, so logStartPos is the log pointer after those
      // bytes.
      writeBuffersToLog(log);
      logStartPos = log.logPosition();
      this.ticksAtBeginOfPeriod = ticksAtBeginOfPeriod;
    }

    public boolean writeBuffersToLog(LogFiles log) {
      // Nothing is written while no record bytes are buffered, and both buffers are emptied after
      // writing.
      if (logBuf.size() > 0) {
        log.writeBuffersToFiles(logBuf, idxBuf);
        logBuf.reset();
        idxBuf.reset();
        return true;
      }
      return false;
    }

    public void writeRecordToBuffers(BytesSegment record) {
      DataOutputStream idxData = new DataOutputStream(idxBuf);
      DataOutputStream logData = new DataOutputStream(logBuf);

      int sizeBefore = logBuf.size();
      try {
        // write message
        logData.write(record.array, record.offset, record.length);
        logData.writeByte('\r');
        logData.writeByte('\n');

        RecordInfo pos = new RecordInfo();
        pos.time = ticksAtBeginOfPeriod;
        pos.recordPos = logStartPos + sizeBefore;
        pos.recordSize = record.length;
        pos.state = 1;
        idxData.writeInt(pos.time);
        idxData.writeLong(pos.recordPos);
        idxData.writeInt(pos.recordSize);
        idxData.writeByte(pos.state);
      } catch (IOException e) {
        throw UncheckedError.wrapError(e);
      }
    }
  }

  /**
   * Holds chunks of the index for one read window; available counts the window bytes not yet
   * loaded.
   */
  protected static class IdxReadBuffer {
    protected byte[] buffer;
    protected DataInputStream data;
    protected final int recordInfoSize;
    protected long available; // available bytes

    public IdxReadBuffer(int recordInfoSize, int bufferSize) {
      this.recordInfoSize = recordInfoSize;
      // Rounds the capacity to whole entries: (2048 + 17) / 17 = 121 entries, or 2057 bytes.
      int countRecords = (bufferSize + recordInfoSize) / recordInfoSize;
      buffer = new byte[recordInfoSize * countRecords];
      // Starts empty, so hasNext is false until the first fill.
      data = new DataInputStream(Io.emptyStream());
      available = 0;
    }

    public void reset(LogFiles log, long idxPosFrom, long idxPosTo) {
      // The window includes the entry at idxPosTo. Example: from 34 to 153 gives 153 + 17 - 34 =
      // 136 bytes, which is 8 entries.
      available = idxPosTo + recordInfoSize - idxPosFrom;
      log.idxPosition(idxPosFrom);
    }

    /**
     * Заполнить буфер из файла
     * @return Количество прочитанных байт
     */
    public int fill(LogFiles files) {
      // Loads at most a full buffer, or the rest of the window, from the index file's current
      // pointer. A read that does not end on an entry boundary, end of file included, throws
      // IllegalFormatException.
      int nRead = buffer.length;
      if (nRead > available) {
        nRead = (int) available;
        if (nRead == 0) {
          return 0;
        }
      }
      try {
        nRead = files.idx.read(buffer, 0, nRead);
      } catch (IOException e) {
        throw UncheckedError.wrapError(e);
      }
      if (nRead % recordInfoSize != 0) {
        throw new IllegalFormatException("The index file size of log must be greater. File: " + files.idxFilePath);
      }
      // Only the bytes just read are exposed to readNext.
      data = new DataInputStream(new ByteArrayInputStream(buffer, 0, nRead));
      available -= nRead;
      return nRead;
    }

    protected boolean hasNext() {
      try {
        return data.available() >= recordInfoSize;
      } catch (IOException e) {
        throw UncheckedError.wrapError(e);
      }
    }

    public int readGroup(LogReader reader, List<RecordInfo> out, int logBufferCapacity) {
      // Adds entries until the summed record lengths, without \r\n, reach logBufferCapacity. A
      // group therefore holds at least one entry whenever any is loaded, and one large record
      // forms a group alone.
      int count = 0, countBytes = 0;
      for (RecordInfo pos = readNext(reader); pos != null; pos = readNext(reader)) {
        count++; countBytes += pos.recordSize;
        out.add(pos);
        if (countBytes >= logBufferCapacity) {
          break;
        }
      }
      return count;
    }

    public RecordInfo readNext(LogReader reader) {
      if (!hasNext()) {
        return null;
      }
      return reader.readRecordInfo(data);
    }
  }

  /**
   * A view over a group's bytes; start advances past each record as it is sliced.
   */
  protected static class LogReadBuffer {
    public final byte[] buffer;
    public final int end;
    public int start;

    public LogReadBuffer(byte[] buffer, int start, int end) {
      this.buffer = buffer;
      this.start = start;
      this.end = end;
    }
  }

  protected static class LogReader {
    public LogReader() {}

    public boolean isRecordInfoValid(TipLogger.RecordInfo rec) {
      return rec.time >= 0 && rec.recordPos >= 0 && rec.recordSize > 0 && (rec.state == 0 || rec.state == 1);
    }

    public TipLogger.RecordInfo readRecordInfo(LogFiles from, long fromIdxPos) {
      // Seeks the index first, so the file pointer ends just after the entry that was read.
      from.idxPosition(fromIdxPos);
      return readRecordInfo(from.idx);
    }

    public TipLogger.RecordInfo readRecordInfo(DataInput in) {
      try {
        RecordInfo out = new RecordInfo();
        out.time = in.readInt();
        out.recordPos = in.readLong();
        out.recordSize = in.readInt();
        out.state = in.readByte();
        return out;
      } catch (IOException e) {
        throw UncheckedError.wrapError(e);
      }
    }

    public void readRecord(DataInput from, TipLogger.RecordInfo info, ByteArrayOutputStreamEx to) {
      // Copies one record and requires the \r\n after it, throwing IllegalFormatException
      // otherwise.
      try {
        to.write(from, info.recordSize);
        boolean r = from.readByte() != '\r';
        boolean n = from.readByte() != '\n';
        if (r || n) {
          throw new IllegalFormatException("New line symbols (\\r\\n) is not found after record.");
        }
      } catch (IOException e) {
        throw UncheckedError.wrapError(e);
      }
    }

    public BytesSegment readRecord(LogReadBuffer from, TipLogger.RecordInfo info) {
      // Points into the group's buffer rather than copying, and skips the two separator bytes
      // without checking them.
      BytesSegment result = new BytesSegment(from.buffer, from.start, info.recordSize);
      int skip = info.recordSize + 2;
      from.start += skip;
      return result;
    }

    /**
     * Читает записи из group в to:
     * 1. записи должны идти в файле журнала без разрывов между собой;
     * 2. каждая RecordInfo проверяется на корректность.
     */
    public void readRecords(LogFiles from, List<TipLogger.RecordInfo> group, ByteArrayOutputStreamEx to) {
      // Checks that every entry starts where the previous record and its \r\n ended, then reads
      // the group's total bytes from the log's current pointer. Example: a first record at 100
      // with length 10 requires the next one at 112.
      int countBytes = 0;
      long offset = group.get(0).recordPos;
      for (RecordInfo r : group) {
        if (r.recordPos - offset != countBytes) {
          throw new IllegalFormatException(
            "Invalid sequence of records in the index file. File: " + from.idxFilePath);
        }
        if (!isRecordInfoValid(r)) {
          throw new IllegalFormatException(
            "Invalid format of the RecordInfo in the index file. File: " + from.idxFilePath);
        }
        countBytes += r.recordSize;
        countBytes += 2; // \r\n
      }
      // The log pointer must already be at the group's first record.
      to.write(from.log, countBytes);
    }
  }

  @Dto
  protected static class SearchResults extends IdxLogFileInfo {
    /**
     * foundRecordPos is the index byte offset of the first matching entry, or -1 when none
     * matched; countSeeks counts the index reads made by the search.
     */
    public RecordInfo foundRecord = null;
    public long foundRecordPos = -1;
    public int countSeeks = 1;
  }

  @Dto
  protected static class IdxLogFileInfo {
    /**
     * lastRecordPos is the index byte offset of the last full entry, countRecords counts full
     * entries, and wrongFileSize flags leftover bytes.
     */
    public RecordInfo firstRecord = null;
    public RecordInfo lastRecord = null;
    public long lastRecordPos = -1;
    public long countRecords;
    public boolean wrongFileSize = false;
  }

  /**
   * Перечислитель записей журнала от from (включительно) до to (не включительно),
   * последовательно читающий файлы журнала по периодам.
   */
  protected static class RecordsEnumeration implements CloseableEnumeration<LogRecord> {
    /**
     * next is the time searched for in the next file: from at first, then the start of each later
     * period. beginOfPeriod belongs to the open file and is used to restore record times.
     */
    protected final IDateTime from;
    protected final IDateTime to;
    protected IDateTime next;
    protected IDateTime beginOfPeriod;
    protected final BufferedReader bufferedReader;
    protected LogFiles currentLog;
    protected ILock lock;
    protected LogRecord nextRecord;
    protected boolean nextFound;
    protected TipLogger logger;

    public RecordsEnumeration(TipLogger logger, IDateTime from, IDateTime to) {
      this.logger = logger;
      this.from = from;
      this.to = to;
      this.next = from;
      this.bufferedReader = new BufferedReader(logger.reader); // буферизованное чтение записей
      nextFound = false; // следующая запись еще не найдена
      nextRecord = null; // Извлеченная следующая запись
      currentLog = null; // Открытый журнальный файл текущей части, или null
      lock = FakeLock.Instance; // Для текущего файла журнала нужна блокировка
    }

    @Override
    synchronized public boolean hasMoreElements() {
      // Any failure closes the enumeration before rethrowing, so a failed read leaves no file
      // open.
      try {
        return hasMoreElementsInternal();
      } catch (Throwable t) {
        Close.closeOne(t, this);
        throw t;
      }
    }

    @Override
    synchronized public LogRecord nextElement() {
      if (!hasMoreElements()) {
        // When no record remains, the enumeration is closed before NoSuchElementException is
        // thrown.
        throw Close.closeOne(new NoSuchElementException(), this);
      }
      // Clears the prefetch flag so the next hasMoreElements reads a new record.
      nextFound = false;
      return nextRecord;
    }

    @Override
    synchronized public void close() {
      if (currentLog == null) {
        return;
      }
      currentLog.close();
      currentLog = null;
    }

    /**
     * Prefetches one record: first from the open file, then by opening later periods in turn. A
     * missing file, or one with no entry at or after next, is skipped. The window ends at the last
     * entry present when the file was searched, so entries appended later are not seen.
     */
    protected final boolean hasMoreElementsInternal() {
      if (nextFound) {
        return true;
      }
      EncodedRecord rec = bufferedReader.readNext(lock);
      if (rec != null) {
        nextRecord = decodeRecord(rec);
        if (nextRecord.time.compareTo(to) < 0) {
          nextFound = true;
          return true;
        }
      }
      if (currentLog != null) {
        currentLog.close();
        currentLog = null;
        // The open file is finished, so the search moves on to the next period.
        next = logger.fileRotation.nextRotatedFileTime(next);
      }
      for (;;) {
        if (currentLog == null) {
          if (next.compareTo(to) >= 0) {
            break;
          }
          beginOfPeriod = logger.fileRotation.beginOfPeriod(next);
          try {
            currentLog = logger.openForRead(beginOfPeriod);
            lock = logger.getReadLock(beginOfPeriod);
          } catch (FileNotFoundException e) {
            next = logger.fileRotation.nextRotatedFileTime(next);
            continue;
          }
          SearchResults results;
          try {
            // For the first file this finds the first entry at or after from. For later files next
            // is the period start, so the search begins at their first entry.
            results = logger.searchInternal(lock, currentLog, logger.toRelativeTime(beginOfPeriod, next));
          } catch (Throwable t) {
            Close.closeOne(t, currentLog);
            throw t;
          }
          if (results.foundRecord == null) {
            currentLog.close();
            currentLog = null;
            next = logger.fileRotation.nextRotatedFileTime(next);
            continue;
          }
          bufferedReader.setNewFile(lock, currentLog, results.foundRecordPos, results.lastRecordPos);
        }
        rec = bufferedReader.readNext(lock);
        if (rec != null) {
          nextRecord = decodeRecord(rec);
          if (nextRecord.time.compareTo(to) < 0) {
            nextFound = true;
            return true;
          }
        }
        // Reached when the first match is already at or past to; the enumeration ends here.
        currentLog.close();
        currentLog = null;
        break;
      }
      return false;
    }

    protected LogRecord decodeRecord(EncodedRecord rec) {
      // The text is decoded with the logger's encoder, and the time is rebuilt from the open
      // file's period start.
      LogRecord result = new LogRecord();
      result.text = logger.encoder.strDecode(rec.data);
      result.time = logger.toRestoredTime(beginOfPeriod, rec.time);
      return result;
    }
  }
}
