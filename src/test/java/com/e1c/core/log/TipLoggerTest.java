/*
 * Tests the text logger that writes records with the time from a supplied clock and reads them
 * back by time range. The clock is an array element that the test moves forward, so records fall
 * on set seconds and days. A second logger reads the files the first has written. The last test
 * checks that an interrupted attempt to take the write lock does not block readers.
 */
package com.e1c.core.log;

import com.e1c.base.log.ITipLogger.LogRecord;
import com.e1c.base.time.IDateTime;
import com.e1c.core.time.DateTime;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CancellationException;

import static org.junit.jupiter.api.Assertions.*;

class TipLoggerTest
{
    @Test
    void writesRecordsAndReadsThemBackByTime(@TempDir Path tmp)
    {
        // Holding the time in an array lets the lambda see each new value the test sets.
        DateTime[] now = { DateTime.of(2026, 3, 10, 12, 0, 0, 0) };
        TipLogger log = new TipLogger(tmp.toString(), () -> now[0]);
        log.write("first");
        now[0] = DateTime.of(2026, 3, 10, 12, 0, 5, 0);
        // The empty string is not written, so only 2 records are counted.
        assertEquals(2, log.write(Arrays.asList("second", "", "third")).countRecords);
        // A new day goes into a separate file, as listAllExistingFiles later shows with 2.
        now[0] = DateTime.of(2026, 3, 11, 9, 0, 0, 0);
        log.write("next day");
        assertTrue(log.flush());
        log.close();

        TipLogger reader = new TipLogger(tmp.toString(), () -> now[0]);
        List<LogRecord> all = reader.readToList(DateTime.of(2026, 3, 1), DateTime.of(2026, 4, 1));
        assertEquals(Arrays.asList("first", "second", "third", "next day"), all.stream().map(r -> r.text).toList());
        IDateTime t = all.get(1).time;
        // The time read back keeps millisecond precision.
        assertEquals(DateTime.of(2026, 3, 10, 12, 0, 5, 0).toEpochMilli(), t.toEpochMilli());

        // Starting at 12:00:01 leaves out "first" at 12:00:00, and an end at midnight on March 11
        // leaves out "next day" at 09:00.
        List<LogRecord> range = reader.readToList(DateTime.of(2026, 3, 10, 12, 0, 1, 0), DateTime.of(2026, 3, 11));
        assertEquals(Arrays.asList("second", "third"), range.stream().map(r -> r.text).toList());
        // 12:00:06 is later than the last record of March 10, so nothing is found.
        assertTrue(reader.readToList(DateTime.of(2026, 3, 10, 12, 0, 6, 0), DateTime.of(2026, 3, 11)).isEmpty());
        assertTrue(reader.readToList(DateTime.of(2026, 3, 12), DateTime.of(2026, 3, 12)).isEmpty());
        // The third argument caps the result at one record.
        assertEquals(1, reader.readToList(DateTime.of(2026, 3, 1), DateTime.of(2026, 4, 1), 1).size());
        assertEquals(2, reader.listAllExistingFiles().size());
        reader.close();
    }

    @Test
    void anEmptyRecordIsSkipped(@TempDir Path tmp)
    {
        DateTime[] now = { DateTime.of(2026, 3, 10, 12, 0, 0, 0) };
        TipLogger log = new TipLogger(tmp.toString(), () -> now[0]);
        log.write("a");
        now[0] = DateTime.of(2026, 3, 10, 12, 0, 1, 0);
        log.write("");
        now[0] = DateTime.of(2026, 3, 10, 12, 0, 2, 0);
        log.write("c");
        log.flush();
        List<LogRecord> all = log.readToList(DateTime.of(2026, 3, 1), DateTime.of(2026, 4, 1), 100);
        assertEquals(Arrays.asList("a", "c"), all.stream().map(r -> r.text).toList());
        log.close();
    }

    @Test
    void anInterruptedWriterDoesNotKeepReadersWaiting()
    {
        TipLogger.TipReadWriteLock lock = new TipLogger.TipReadWriteLock();
        // The thread is interrupted before locking, so the write lock is refused with
        // CancellationException; interrupted() then clears the flag.
        Thread.currentThread().interrupt();
        assertThrows(CancellationException.class, () -> lock.writeLock().lock());
        Thread.interrupted();
        // Readers must still get the lock at once after the failed write attempt; the timeout
        // catches a hang.
        assertTimeoutPreemptively(Duration.ofSeconds(5), () -> {
            lock.readLock().lock();
            lock.readLock().unlock();
        });
    }
}
