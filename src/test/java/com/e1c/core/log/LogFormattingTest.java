/*
 * Tests log formatting and handler setup. A formatter built from items must substitute parameters,
 * place the exception on the next line and end with a single line separator. Handlers are added
 * only if absent and closed by filter. A task monitor also receives log calls.
 */
package com.e1c.core.log;

import com.e1c.core.concurrent.TaskMonitorLikeMap;
import org.junit.jupiter.api.Test;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.StreamHandler;

import static org.junit.jupiter.api.Assertions.*;

class LogFormattingTest
{
    @Test
    void formatsRecordsAndConfiguresHandlers()
    {
        // Level, a space, the thread as "T" plus its id, ": ", the message, a space and then the
        // exception.
        Formatter f = new CombinedFormatter(LogItemsBuilder.of().level().oneSpace().thread(id -> "T" + id)
            .oneSpace(": ").message().oneSpace().exception());
        LogRecord r = new LogRecord(Level.WARNING, "disk {0} full");
        r.setParameters(new Object[] { "C" });
        r.setThrown(new IllegalStateException("boom"));
        String line = f.format(r);
        String nl = System.lineSeparator();
        // "{0}" is replaced by the parameter "C", and the exception follows on its own line as its
        // simple class name and message.
        assertTrue(line.startsWith("WARNING T" + r.getThreadID() + ": disk C full " + nl + "IllegalStateException: boom"), line);
        // The record ends with exactly one line separator, not two.
        assertTrue(line.endsWith(nl) && !line.endsWith(nl + nl), line);
        String plain = DefaultFormatter.Instance.get().format(new LogRecord(Level.INFO, "hi"));
        assertTrue(plain.startsWith("INFO") && plain.endsWith("hi " + nl), plain);

        Logger log = Logger.getLogger("LogFormattingTest");
        log.setUseParentHandlers(false);
        AtomicInteger made = new AtomicInteger();
        Handler h = LogTools.addHandlerIfAbsent(log, StreamHandler.class, () -> { made.incrementAndGet(); return new StreamHandler(); });
        assertNotNull(h);
        // A handler of that class is already attached, so null comes back and the factory is not
        // called.
        assertNull(LogTools.addHandlerIfAbsent(log, StreamHandler.class, StreamHandler::new));
        assertEquals(1, made.get());
        // The return value counts the handlers closed, and they are also removed from the logger.
        assertEquals(1, LogTools.closeHandlers(log, x -> x instanceof StreamHandler));
        assertEquals(0, log.getHandlers().length);

        TaskMonitorLikeMap mon = new TaskMonitorLikeMap(100);
        new TaskMonitorLog(mon).info("started").error("failed");
        assertEquals("failed", mon.getFrame(0, 10).last());
        // After one info and one error call the monitor holds two entries, with "failed" last.
        assertEquals(2, mon.maxSize());
    }
}
