package com.e1c.core.log;

import com.e1c.core.io.FileRotatePeriod;
import com.e1c.core.time.DateTime;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import static org.junit.jupiter.api.Assertions.*;

class DatedFileHandlerTest
{
    @Test
    void writesDatedFilesRotatesBySizeAndRemoves(@TempDir Path tmp) throws Exception
    {
        DatedFileHandlerConfig cfg = DatedFileHandlerConfig.of();
        cfg.logFolder = tmp.toString();
        cfg.filePrefix = "app-";
        cfg.rotatePeriod = FileRotatePeriod.MONTH;
        cfg.datePattern = "yyyy-MM";
        cfg.limit = 40;
        DatedFileHandler h = new DatedFileHandler(cfg);
        h.publish(new LogRecord(Level.INFO, "first record that is long enough"));
        h.publish(new LogRecord(Level.INFO, "second"));
        h.close();

        String name = "app-" + new SimpleDateFormat("yyyy-MM").format(new Date()) + ".log";
        assertTrue(Files.readString(tmp.resolve(name)).contains("first record"));
        File[] files = tmp.toFile().listFiles();
        assertEquals(2, files.length, "the size limit starts a second part");

        DateTime now = DateTime.now();
        assertEquals(0, h.findLogFiles(now, now).reduce().count(), "the period of the end is not searched");
        assertEquals(2, h.findLogFiles(now, now.plusMonths(1)).reduce().count());
        assertEquals(2, h.removeLogFiles(now, now.plusMonths(1)));
        assertEquals(0, tmp.toFile().listFiles().length);
    }
}
