/*
 * Maps between absolute character indexes and line/column positions in a string, treating "\n",
 * "\r" and "\r\n" each as one line break. findAbsPos walks forward line by line, while location
 * and find count breaks through Text.countNewLines. An instance holds one result, with all three
 * fields set to -1 when find has no match.
 */
package com.e1c.core.text;

import com.e1c.base.BoxedInt;

import java.util.Objects;

/**
 * Позиция подстроки.
 */
public class SubStrLocation {
  // #boilerplate start: SLPos
  /** Поиск абсолютной позиции в строке */
  public static int findAbsPos(String str, int lineNum, int posInLine) {
    int n = 1;
    int p = 0;
    for (int i = 0, end = str.length(); i < end; ) {
      if (n == lineNum) {
        if (p == posInLine) return i;
      }
      // добываем позицию следующей строки
      final char c = str.charAt(i);
      if (c == '\n') {
        ++i;
        ++n;
        p = 0;
        // -1 - После нужной строки
        if (n > lineNum) break;
      }
      else if (c == '\r') {
        ++i;
        ++n;
        p = 0;
        if ((i < end) && (str.charAt(i) == '\n')) ++i;
        // -1 - После нужной строки
        if (n > lineNum) break;
      }
      else {
        // не учитывает '\f' и '\v'
        ++i;
        ++p;
      }
    }
    // после цикла, проверка на позицию после конца
    if (n == lineNum) {
      // The position just past the last character is accepted and returned as the string length.
      if (p == posInLine) return str.length();
    }
    // -1 - После конца строки
    return -1;
  }

  public static String substring(String str, int lineNum, int posInLine, int len) {
    final int pos = findAbsPos(str, lineNum, posInLine);
    // An unresolved position gives an empty string, and len is cut off at the end of str.
    if (pos < 0) return "";
    return str.substring(pos, Math.min(pos + len, str.length()));
  }
  // #boilerplate end: SLPos

  /** Номер строки (начиная с 1) */
  public final int lineNum;
  /** Позиция в строке (отсчет с 0) */
  public final int posInLine;
  /** Позиция в документе (отсчет с 0) */
  public final int absPos;

  public SubStrLocation(int lineNum, int posInLine, int absPos) {
    this.lineNum = lineNum;
    this.posInLine = posInLine;
    this.absPos = absPos;
  }

  /**
   * Поиск позиции подстроки
   * @param src исходная строка
   * @param subStr искомая строка
   * @param fromIndex с какой позиции начинать поиск
   */
  public static SubStrLocation find(String src, String subStr, int fromIndex) {
    int lineNum = -1;
    int posInLine = -1;
    int absPos = -1;
    int i = src.indexOf(subStr, fromIndex);
    if (i < 0) {
      return new SubStrLocation(lineNum, posInLine, absPos);
    }
    else {
      return location(src, i);
    }
  }

  /**
   * Позиция текста в строке
   * @param absPos абсолютная позиция в строке (отсчет с 0)
   */
  public static SubStrLocation location(String str, int absPos) {
    final BoxedInt lastLine = BoxedInt.of(-1);
    int n = Text.countNewLines(str, 0, absPos, lastLine);
    if (n == 0) return new SubStrLocation(1, absPos, absPos);
    else {
      int lineNum = n + 1;
      int posInLine = absPos - lastLine.value;
      return new SubStrLocation(lineNum, posInLine, absPos);
    }
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    SubStrLocation that = (SubStrLocation) o;

    return lineNum == that.lineNum && posInLine == that.posInLine && absPos == that.absPos;
  }

  @Override
  public int hashCode() {
    return Objects.hash(lineNum, posInLine, absPos);
  }

  @Override
  public String toString() {
    return "{ lineNum=" + lineNum + ", posInLine=" + posInLine + ", absPos=" + absPos + '}';
  }
}
