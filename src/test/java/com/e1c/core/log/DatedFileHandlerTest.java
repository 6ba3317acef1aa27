/*
 * Tests the dated log file handler with a clock the test controls. A static time value is read
 * through an overridden currentDateTime(), so moving it across a month boundary makes the handler
 * rotate to a new monthly file. The tests check rotation by period and by size, searching and
 * removing files by date range, and falling back to standard output when the dated file cannot be
 * opened.
 */
package com.e1c.core.log;

import com.e1c.base.time.IDateTime;
import com.e1c.core.io.FileRotatePeriod;
import com.e1c.core.time.DateTime;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import static org.junit.jupiter.api.Assertions.*;

class DatedFileHandlerTest
{
    /**
     * The clock for the handler built in monthly(); each test moves it to trigger rotation.
     */
    static IDateTime now;

    /** A monthly handler in folder whose clock starts at 2026-03-10; limit 0 means no size limit. */
    static DatedFileHandler monthly(Path folder, long limit) throws Exception
    {
        DatedFileHandlerConfig cfg = DatedFileHandlerConfig.of();
        cfg.logFolder = folder.toString();
        cfg.filePrefix = "app-";
        cfg.rotatePeriod = FileRotatePeriod.MONTH;
        cfg.datePattern = "yyyy-MM";
        cfg.limit = limit;
        now = DateTime.of(2026, 3, 10);
        // The override lets the test pick the time the handler uses to name and rotate files.
        return new DatedFileHandler(cfg) {
            @Override
            protected IDateTime currentDateTime() { return now; }
        };
    }

    @Test
    void writesDatedFilesRotatesByPeriodAndSizeAndRemoves(@TempDir Path tmp) throws Exception
    {
        // A 60-byte limit means a single long record fills an April file.
        DatedFileHandler h = monthly(tmp, 60);
        h.publish(new LogRecord(Level.INFO, "march"));
        now = DateTime.of(2026, 4, 2);
        // This record is longer than the limit, so the next April record goes into a second April
        // part, which makes three files in total.
        h.publish(new LogRecord(Level.INFO, "april, long enough to pass the size limit"));
        h.publish(new LogRecord(Level.INFO, "april again"));
        h.close();

        assertTrue(Files.readString(tmp.resolve("app-2026-03.log")).contains("march"));
        assertTrue(Files.readString(tmp.resolve("app-2026-04.log")).contains("april, long"));
        assertEquals(3, tmp.toFile().listFiles().length, "the size limit starts a second April part");

        DateTime march = DateTime.of(2026, 3, 20);
        assertEquals(1, h.findLogFiles(march, march).reduce().count(), "the period of the end is searched");
        // With an end in April, the search takes in the March file and both April parts.
        assertEquals(3, h.findLogFiles(march, DateTime.of(2026, 4, 1)).reduce().count());
        assertEquals(3, h.removeLogFiles(march, DateTime.of(2026, 5, 1)));
        assertEquals(0, tmp.toFile().listFiles().length);
    }

    @Test
    void rotationFromAnUnopenableFileLeavesStandardOutputOpen(@TempDir Path tmp) throws Exception
    {
        // A directory with the March file name cannot be opened as a file, so March output goes to
        // standard output.
        Files.createDirectory(tmp.resolve("app-2026-03.log"));
        boolean[] closed = { false };
        ByteArrayOutputStream out = new ByteArrayOutputStream()
        {
            @Override
            public void close() { closed[0] = true; }
        };
        // Both streams are swapped for buffers and restored in finally, so a failure does not
        // leave later tests writing into the buffers.
        PrintStream oldOut = System.out, oldErr = System.err;
        try
        {
            System.setOut(new PrintStream(out, true));
            System.setErr(new PrintStream(new ByteArrayOutputStream()));
            DatedFileHandler h = monthly(tmp, 0);
            h.publish(new LogRecord(Level.INFO, "march"));
            now = DateTime.of(2026, 4, 2);
            h.publish(new LogRecord(Level.INFO, "april"));
            h.close();
        }
        finally
        {
            System.setOut(oldOut);
            System.setErr(oldErr);
        }
        // Rotating away from standard output must not close it, or later console output would be
        // lost.
        assertFalse(closed[0], "System.out is not closed by the rotation");
        assertTrue(out.toString().contains("march"));
        assertTrue(Files.readString(tmp.resolve("app-2026-04.log")).contains("april"));
    }
}
