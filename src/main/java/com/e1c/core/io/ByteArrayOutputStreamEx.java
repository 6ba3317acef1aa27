/*
 * A ByteArrayOutputStream whose extra methods read and write the inherited buf and count fields
 * directly. They copy exact byte counts in from DataInput or InputStream in 2048-byte chunks and
 * write the filled part out to DataOutput. They also expose or hand off the array without copying
 * it, and let the write position move with seek. I/O failures are rethrown unchecked through
 * UncheckedError.wrapError.
 */
package com.e1c.core.io;

import com.e1c.base.BytesSegment;
import com.e1c.base.exception.EndOfFileException;
import com.e1c.base.exception.UncheckedError;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.InputStream;

/**
 * Расширяет функциональность потока выходных данных, основанного на массиве байтов.
 * Все методы класса работают с данными буфера напрямую; буфер расширяется при поступлении данных.
 */
public class ByteArrayOutputStreamEx extends ByteArrayOutputStream {
    /** Конструктор */
    public ByteArrayOutputStreamEx() {
        this(32);
    }

    /** Конструктор */
    public ByteArrayOutputStreamEx(int size) {
        super(size);
    }

    /**
     * Читает из входных данных ровно bytesCount байтов и пишет их.
     * Ошибки ввода-вывода (в том числе преждевременный конец данных) оборачиваются в непроверяемое исключение.
     */
    public void write(DataInput in, int bytesCount)
        throws EndOfFileException {
        // For example, bytesCount 5000 reads chunks of 2048, 2048 and 904 bytes. A count of 0 or
        // less writes nothing.
        final byte[] temp = new byte[2048];
        while (bytesCount > 0) {
            int len = Math.min(bytesCount, temp.length);
            try {
                // readFully fails if the input ends before len bytes arrive, so a short input ends
                // in a wrapped exception, after the earlier full chunks have already been written.
                in.readFully(temp, 0, len);
            } catch (IOException e) {
                throw UncheckedError.wrapError(e);
            }
            write(temp, 0, len);
            bytesCount -= len;
        }
    }

    /**
     * Пишет данные из потока, пока данные не закончатся, либо пока не наберется нужное число.
     * @return Число фактически записанных байтов.
     */
    public int write(InputStream in, int bytesCount) {
        // The temporary array is only as large as needed, and a count of 0 returns 0 without
        // reading.
        final byte[] temp = new byte[Math.min(2048, bytesCount)];
        int count = 0;
        while (bytesCount > 0) {
            int len = Math.min(bytesCount, temp.length);
            try {
                len = in.read(temp, 0, len);
            } catch (IOException e) {
                throw UncheckedError.wrapError(e);
            }
            // A read that returns 0 is retried, and -1 stops early. For example, asking for 100
            // bytes from a stream holding 30 returns 30.
            if (len > 0) {
                write(temp, 0, len);
                bytesCount -= len;
                count += len;
            }
            else if (len < 0) {
                break;
            }
        }
        return count;
    }

    /**
     * Пишет весь блок с позиции 0 в поток вывода.
     * @return Число записанных байтов.
     */
    public int rewriteTo(DataOutput out) {
        try {
            // Only the filled part, positions 0 to count, is written, and the write position is
            // unchanged.
            out.write(buf, 0, count);
        } catch (IOException e) {
            throw UncheckedError.wrapError(e);
        }
        return count;
    }

    /**
     * Отсоединяет данные от объекта: возвращает сегмент с текущими данными,
     * а буфер объекта заменяет пустым.
     */
    public final BytesSegment detach() {
        // The returned segment keeps the old array. Giving the stream a new empty array means
        // later writes cannot overwrite the segment's bytes; the next write grows the buffer from
        // zero.
        BytesSegment segment = getSegment();
        buf = new byte[0];
        count = 0;
        return segment;
    }

    /**
     * Возвращает байт в указанной позиции.
     */
    public final byte getByte(int index) {
        // The index is checked only against the array length, not against size(), so bytes past
        // the written data can be read.
        return buf[index];
    }

    /**
     * Возвращает внутренний массив буфера. Длина массива - capacity().
     * Осторожно!!! При дальнейшей записи массив может быть заменён, и возвращённый станет "устаревшим"!
     */
    public final byte[] getBuffer() {
        return buf;
    }

    /**
     * Возвращает входной поток, "оборачивающий" записанные в буфер данные.
     */
    public ByteArrayInputStream newInputStream() {
        // The input stream shares the array, and its end is fixed at the current count.
        return new ByteArrayInputStream(buf, 0, count);
    }

    /**
     * Обнуляет данные, позиция становится равной нулю. Буффер не обнуляется.
     */
    @Override
    public final void reset() {
        // Only the length drops to zero; the array and its old contents are kept.
        count = 0;
    }

    /**
     * Возвращает длину массива, в котором хранится данные буфера.
     */
    public final int capacity() {
        return buf.length;
    }

    /**
     * Перемещает указатель позиции на новое смещение.
     * @param pos Новое смещение, не может быть меньше нуля.
     * При необходимости расширяет массив, дописывая нули.
     */
    public final void seek(int pos) {
        if (pos < 0) {
            throw new IllegalArgumentException("New position can not be less than zero.");
        }
        // Within capacity, only count moves, and bytes between the old size and pos keep whatever
        // the array held. For example, after writing 10 bytes, reset() and seek(10) expose those
        // same 10 bytes again.
        if (pos <= buf.length) {
            count = (pos);
        }
        else {
            // Beyond capacity, count jumps to the array length and zeros are appended one by one,
            // growing the array. For example, capacity 32 and seek(40) writes 8 zero bytes.
            count = (buf.length);
            while (count < pos) {
                write(0);
            }
        }
    }

    /**
     * Получаем сегмент с текущими данными буфера. Содержимое отделяемого отрезка не копируется,
     * т.е. при записи в отрезок могут поменяться данные буфера.
     */
    public final BytesSegment getSegment() {
        // The segment covers positions 0 to size() of the live array, so it becomes stale once a
        // write reallocates the buffer.
        return new BytesSegment(buf, 0, size());
    }
}
