/*
 * A Reader and CharSequence view of the range [start, end) of a string, with pos as the read
 * cursor. Reads advance pos toward end, skip can move it back no further than start, and close
 * rewinds it to start, so the same reader can be read again. The CharSequence methods index
 * relative to start and ignore pos, while start and end stay absolute indexes into the source.
 */
package com.e1c.core.text;

import com.e1c.base.IIntRange;
import com.e1c.base.text.TextReader;

import java.io.Reader;

/**
 * Класс обеспечивает доступ к фрагменту строки.
 */
public class StrReader extends Reader implements TextReader, CharSequence, IIntRange {
  protected final String str;
  protected final int start;
  protected final int end;
  protected       int pos;

  /**
   *
   * @param str       текст который инкапсулируем
   * @param offset    начальная позиция отсчета в строке
   * @param length    длина отчитываемого
   */
  public StrReader(String str, int offset, int length) {
    if (str == null) throw new NullPointerException();
    // offset must index an existing character, so an empty string is rejected even by the
    // one-argument constructor.
    if ((0 > offset) || (offset >= str.length())) {
      throw new StringIndexOutOfBoundsException(offset);
    }
    if (length < 0) {
      throw new IllegalArgumentException("Length is negative: " + length);
    }

    this.str   = str;
    this.start = offset;
    // A length that runs past the string is clamped; e.g. ("hello", 3, 10) covers "lo".
    this.end   = Math.min(start + length, str.length());
    this.pos   = offset;
  }

  public StrReader(String str) {
    this(str, 0, str.length());
  }

  /**
   * Возвращает строку в которой работаем.
   *
   * @return строка в которой работаем
   */
  public final String getSource() {
    return str;
  }

  /**
   * Считывает единственный символ.
   *
   * @return значение, указывающее на
   *			  следующий считываемый символ, или
   *			  {@code -1}, если чтение завершено
   */
  @Override
  public int read() {
    if (pos < end) {
      return str.charAt(pos++);
    }
    return -1;
  }

  /**
   * Считывает символы в массив.
   *
   * @param cbuf Место, чтобы положить символы, которые читаются
   * @param off Смещение, в пределах {@code cbuf} из где начать писать
   *     персонаж
   * @param len Максимальное количество символов для чтения
   * @return Фактическое число считанных символов, или
   *		-1, если чтение завершено
   */
  @Override
  public int read(char[] cbuf, int off, int len) {
    if (pos < end) {
      // Copies at most what remains of the fragment. The method returns -1 only when nothing
      // remains, so a len of 0 with text left returns 0.
      len = Math.min(len, end - pos);
      str.getChars(pos, pos + len, cbuf, off);
      pos += len;
      return len;
    }
    return -1;
  }

  /**
   * Пропустить символы. Отрицательное {@code n} сдвигает позицию назад,
   * но не дальше начала фрагмента.
   *
   * @param  n Количество символов для пропуска
   *
   * @return Фактическое число пропущенных символов; 0, если чтение завершено
   */
  @Override
  public long skip(long n) {
    // At the end, even a negative n returns 0 and moves nothing. Example with start 2, end 10 and
    // pos 5: skip(-10) clamps to -3 and leaves pos at 2, while skip(20) clamps to 5.
    if (pos >= end) return 0;
    n = Math.min(end - pos, n);
    n = Math.max(start - pos, n);
    pos += n;
    return n;
  }

  /**
   * Указывает, поддерживает ли данный поток операции {@code mark()}.
   *
   * @return true если и только если этот поток поддерживает {@code mark()}
   * операции.
   */
  @Override
  public boolean markSupported() {
    return false;
  }

  /**
   * Не поддерживается.
   */
  @Override
  public void mark(int readAheadLimit) {
    throw new UnsupportedOperationException("mark() not supported");
  }

  /**
   * Сбрасывает позицию чтения к началу фрагмента.
   */
  @Override
  public void close() {
    // The reader stays usable after close, reading the fragment again from its start.
    pos = start;
  }


  @Override
  public int length() {
    return end - start;
  }

  @Override
  public char charAt(int index) {
    // The index is relative to start; e.g. with ("hello", 1, 3), charAt(0) is 'e'.
    return str.charAt(start + index);
  }

  @Override
  public CharSequence subSequence(int start, int end) {
    return str.subSequence(this.start + start, this.start + end);
  }

  @Override
  public String toString() {
    return str.substring(start, end);
  }

  public int intStart() {
    return start;
  }

  public int intEnd() {
    return end;
  }

  /**
   * Boxed forms required by IIntRange; intStart and intEnd return the same absolute bounds without
   * boxing.
   */
  @Override
  public Integer start() {
    return start;
  }

  @Override
  public Integer end() {
    return end;
  }
}
