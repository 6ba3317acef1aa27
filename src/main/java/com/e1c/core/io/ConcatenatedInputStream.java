/*
 * An InputStream that reads several streams one after another as one sequence. It holds an
 * iterator over the remaining streams and the current stream. When the current stream reports end
 * of data, it is closed and the next non-null stream takes its place. Once the iterator is used
 * up, an empty byte-array stream stays in place, so later reads keep returning -1.
 */
package com.e1c.core.io;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Iterator;

/** Входной поток, созданный из нескольких потоков, читаемых последовательно. */
public class ConcatenatedInputStream extends InputStream {
    /** Итератор оставшихся потоков */
    protected Iterator<InputStream> streams;
    /** Текущий поток */
    protected InputStream current = null;

    /** Конструктор */
    public ConcatenatedInputStream(InputStream... streams) {
        this(Arrays.asList(streams));
    }

    /** Конструктор */
    public ConcatenatedInputStream(Iterable<InputStream> streams) {
        this.streams = streams.iterator();
        // Null entries are skipped here too, as in nextStream.
        while (current == null && this.streams.hasNext()) {
            current = this.streams.next();
        }
        if (current == null) {
            // With no non-null streams, an empty placeholder lets read and available work without
            // null checks and report end of data at once.
            current = new ByteArrayInputStream(new byte[0]);
        }
    }

    /**
     * Считываем данные из исходных потоков
     */
    @Override
    public int read()
        throws IOException {
        int b = current.read();
        if (b != -1) {
            return b;
        }
        // The loop goes past streams that are empty from the start, until one yields a byte or
        // none remain.
        while (nextStream()) {
            b = current.read();
            if (b != -1) {
                return b;
            }
        }
        return -1;
    }

    /**
     * Закрывает текущий поток и переходит на следующий.
     * @return false, если потоков больше нет.
     */
    protected boolean nextStream()
        throws IOException {
        // Each exhausted stream is closed as soon as it is left behind.
        if (current != null) {
            current.close();
            current = null;
        }
        // Null entries in the sequence are skipped.
        while (streams.hasNext()) {
            current = streams.next();
            if (current != null) {
                return true;
            }
        }
        // After the last stream, the empty placeholder keeps read returning -1 on later calls.
        current = new ByteArrayInputStream(new byte[0]);
        return false;
    }

    @Override
    public int read(byte[] b, int off, int len)
        throws IOException {
        int total = 0;
        // This keeps reading until len bytes are collected, moving across streams as each ends.
        // For example, len 10 over streams of 4 and 6 bytes returns 10. -1 is returned only if
        // nothing was read and no stream remains, and len 0 returns 0.
        while (len > 0) {
            int nr = current.read(b, off, len);
            if (nr == len) {
                return total + nr;
            }
            if (nr < 0) {
                if (!nextStream()) {
                    return total == 0 ? -1 : total;
                }
                // Hitting the end counts as 0 bytes, so the loop retries on the new stream with
                // the same offset.
                nr = 0;
            }
            total += nr;
            len -= nr;
            off += nr;
        }
        return total;
    }

    /** Закрываем всё... */
    @Override
    public void close()
        throws IOException {
        // Repeated nextStream calls close the current stream and every remaining one.
        while (nextStream()) {
        }
    }

    /** Возвращаем размер, доступный в текущем потоке. */
    @Override
    public int available()
        throws IOException {
        // Only the current stream is counted, not the bytes left in later streams.
        return current != null ? current.available() : 0;
    }
}
