/*
 * Tests the stream classes and helpers, and the background flusher. The stream classes tested are
 * concatenation, a restorable stream that spills to a temporary file, an output encoder read as an
 * input stream, and an extended byte buffer. For the flusher, the tests poll shared atomic
 * counters and latches from the test thread while the flusher's worker runs the flush calls. The
 * last two tests run races between stop() and a new claim.
 */
package com.e1c.core.io;

import com.e1c.base.io.IFlushSupported;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Base64;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import static org.junit.jupiter.api.Assertions.*;

class IoTest {
    /**
     * Builds n bytes holding 0, 1, 2 and so on, so that any lost or reordered byte shows up in a
     * comparison.
     */
    static byte[] bytes(int n) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) b[i] = (byte) i;
        return b;
    }

    @Test
    void streams(@TempDir Path tmp) throws Exception {
        byte[] data = bytes(20);
        // The empty middle stream must be passed over, so that the 9 bytes and the 11 bytes join
        // back into all 20.
        InputStream cat = new ConcatenatedInputStream(new ByteArrayInputStream(data, 0, 9),
            new ByteArrayInputStream(new byte[0]), new ByteArrayInputStream(data, 9, 11));
        assertArrayEquals(data, cat.readAllBytes());

        String spill = tmp.resolve("spill.tmp").toString();
        // After 10 bytes have been read, more than the 8 given to the constructor, the stream uses
        // the spill file. restore() then replays from the start, and closing the replay removes
        // the file.
        RestorableInputStream rs = new RestorableInputStream(new ByteArrayInputStream(data), 4, 8, () -> spill);
        assertEquals(10, rs.read(new byte[10], 0, 10));
        assertTrue(rs.hasTempFile());
        try (InputStream replay = rs.restore()) {
            assertArrayEquals(data, replay.readAllBytes());
        }
        assertFalse(new File(spill).exists());

        // The Base64 wrapper encodes what is written to it, and the adapter turns that into bytes
        // to read: "hello" becomes "aGVsbG8=".
        InputStream enc = new OutputEncoderAsInputStream(
            new ByteArrayInputStream("hello".getBytes(StandardCharsets.UTF_8)), os -> Base64.getEncoder().wrap(os));
        assertEquals("aGVsbG8=", new String(enc.readAllBytes(), StandardCharsets.US_ASCII));

        ByteArrayOutputStreamEx bo = new ByteArrayOutputStreamEx();
        // Up to 100 bytes are asked for, and the call returns the 20 actually read.
        assertEquals(20, bo.write(new ByteArrayInputStream(data), 100));
        String file = tmp.resolve("t.txt").toString();
        try (OutputStream fo = new FileOutputStream(file)) {
            Io.copyStream(bo.newInputStream(), fo);
        }
        assertEquals(20, new File(file).length());
        Io.writeAllText(file, "one\r\ntwo");
        // The CRLF written above splits into two lines without a trailing carriage return.
        assertEquals(java.util.List.of("one", "two"), Io.readAllLines(file, "UTF-8"));

        AtomicInteger flushes = new AtomicInteger();
        IFlushSupported obj = new IFlushSupported() {
            public boolean flush() { flushes.incrementAndGet(); return true; }
            public long lastFlushTime() { return 0; }
        };
        try (AsyncFlusher flusher = new AsyncFlusher(10)) {
            assertTrue(flusher.claimFlush(obj));
            // waitForIdle returns at once until the worker thread has started working.
            for (int i = 0; i < 500 && flushes.get() == 0; i++)
                Thread.sleep(10);
            flusher.waitForIdle();
            assertEquals(1, flushes.get());
        }
    }

    @Test
    void encoderThatHoldsBytesBack() throws IOException {
        // The Deflater keeps compressed output back until it is finished. So the round trip only
        // matches if the adapter delivers the tail of the compressed data at end of input.
        byte[] data = Io.randomInputStream(7, 5000).readAllBytes();
        InputStream enc = new OutputEncoderAsInputStream(new ByteArrayInputStream(data), DeflaterOutputStream::new);
        byte[] packed = enc.readAllBytes();
        assertArrayEquals(data, new InflaterInputStream(new ByteArrayInputStream(packed)).readAllBytes());

        RestorableInputStream rs = new RestorableInputStream(new ByteArrayInputStream(bytes(6)), 4, 8, () -> null);
        rs.read();
        // The mark is set after one byte has been read, so reset brings back byte 1.
        rs.mark(4);
        assertEquals(1, rs.read());
        rs.reset();
        assertEquals(1, rs.read());
        // A read limit of 4 is accepted, but 8 is refused.
        assertThrows(IllegalArgumentException.class, () -> rs.mark(8));
    }

    @Test
    void concatenationStartingWithNull() throws IOException {
        // A null first stream is skipped instead of failing.
        InputStream cat = new ConcatenatedInputStream(null, new ByteArrayInputStream("de".getBytes(StandardCharsets.UTF_8)));
        assertEquals("de", new String(cat.readAllBytes(), StandardCharsets.UTF_8));
    }

    @Test
    void copyOfMoreBytesThanTheStreamHolds() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Asking for 10 bytes from a 3-byte stream must end in an exception rather than a loop,
        // and the preemptive timeout catches a hang; the 3 bytes already copied stay in out.
        assertTimeoutPreemptively(Duration.ofSeconds(5),
            () -> assertThrows(RuntimeException.class, () -> Io.copyStream(new ByteArrayInputStream(bytes(3)), 10, out, new byte[4])));
        assertEquals(3, out.size());
    }

    @Test
    void restorableWithoutTempFile() throws IOException {
        // The spill-path supplier returns null, so no temp file is made, yet restore() still
        // replays all 20 bytes.
        RestorableInputStream rs = new RestorableInputStream(new ByteArrayInputStream(bytes(20)), 4, 8, () -> null);
        assertArrayEquals(bytes(20), rs.readAllBytes());
        assertFalse(rs.hasTempFile());
        assertArrayEquals(bytes(20), rs.restore().readAllBytes());
    }

    /**
     * Counts flushes and stores the time of each one as its last flush time.
     */
    static IFlushSupported flushable(AtomicInteger flushes, AtomicLong last) {
        return new IFlushSupported() {
            public boolean flush() { flushes.incrementAndGet(); last.set(System.currentTimeMillis()); return true; }
            public long lastFlushTime() { return last.get(); }
        };
    }

    /**
     * Polls for at most about 3 seconds and returns without failing; the caller then asserts the
     * count.
     */
    static void awaitCount(AtomicInteger count, int n) throws InterruptedException {
        for (int i = 0; i < 300 && count.get() < n; i++)
            Thread.sleep(10);
    }

    @Test
    @Timeout(10)
    void flusherRestartsForAnObjectStillQueued() throws Exception {
        AtomicInteger flushes = new AtomicInteger();
        // A last flush an hour ahead keeps the object from being due, so the first loop does not
        // flush it before stop().
        AtomicLong last = new AtomicLong(System.currentTimeMillis() + 3_600_000);
        IFlushSupported obj = flushable(flushes, last);
        try (AsyncFlusher flusher = new AsyncFlusher(10)) {
            assertTrue(flusher.claimFlush(obj));
            flusher.stop();
            last.set(0);
            // The object is still queued from before the stop, so the claim is not new, but it
            // starts the loop again.
            assertFalse(flusher.claimFlush(obj));
            awaitCount(flushes, 1);
            assertEquals(1, flushes.get());
        }
    }

    @Test
    @Timeout(20)
    void flusherStoppedWhileAClaimStartsANewLoop() throws Exception {
        CountDownLatch entered = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        // This object holds the old loop in its flush until released, however often stop()
        // interrupts it.
        IFlushSupported slow = new IFlushSupported() {
            public boolean flush() {
                entered.countDown();
                boolean interrupted = false;
                for (;;) {
                    try {
                        release.await();
                        break;
                    } catch (InterruptedException e) {
                        interrupted = true;
                    }
                }
                if (interrupted)
                    Thread.currentThread().interrupt();
                return true;
            }
            public long lastFlushTime() { return 0; }
        };
        AtomicInteger flushes = new AtomicInteger();
        AtomicInteger looks = new AtomicInteger();
        AtomicLong last = new AtomicLong();
        // Counts both flushes and lastFlushTime checks, so the test can tell when the new loop has
        // looked at the object.
        IFlushSupported later = new IFlushSupported() {
            public boolean flush() { flushes.incrementAndGet(); return true; }
            public long lastFlushTime() { looks.incrementAndGet(); return last.get(); }
        };
        // A 300 ms period means the object, just flushed as far as its timestamp says, is put back
        // rather than flushed at once.
        try (AsyncFlusher flusher = new AsyncFlusher(300)) {
            flusher.claimFlush(slow);
            assertTrue(entered.await(5, TimeUnit.SECONDS));
            Thread stopper = new Thread(flusher::stop);
            stopper.start();
            // running is read under the flusher's own lock, to wait until stop() has marked the
            // loop as ended while the old flush is still blocked.
            for (int i = 0; i < 500; i++) {
                synchronized (flusher) {
                    if (flusher.running == 0)
                        break;
                }
                Thread.sleep(10);
            }
            // The new loop finds the object not yet due and puts it back before the old loop ends.
            last.set(System.currentTimeMillis());
            assertTrue(flusher.claimFlush(later));
            // The new loop must look at the object before the old loop is released.
            awaitCount(looks, 1);
            release.countDown();
            stopper.join(5000);
            awaitCount(flushes, 1);
            // The object claimed during the stop is flushed exactly once, by the new loop.
            assertEquals(1, flushes.get());
        }
    }
}
