/*
 * Character-level helpers: newline counting that treats "\n", "\r" and "\r\n" as single breaks,
 * and word-boundary tests and searches where a word is a run of chars passing
 * Character.isLetterOrDigit. The nested IgnoreCase holder provides case-insensitive word searches
 * built on the top-level IgnoreCase.indexOf. Indexes are char positions, and word ends are
 * exclusive.
 */
package com.e1c.core.text;

import com.e1c.base.BoxedInt;
import com.e1c.base.text.TextSegment;

public class Text {

  // #boilerplate start: countNewLines
  public static int countNewLines(String line, int start, int end) {
    int c = 0;
    for (int i = start; i < end; ) {
      final char ch = line.charAt(i);
      if (ch == '\n') {
        ++i;
        ++c;
      }
      else if (ch == '\r') {
        ++i;
        ++c;
        // A "\r\n" pair counts once; if end falls between the two chars, only the '\r' is counted.
        if ((i < end) && (line.charAt(i) == '\n')) ++i;
      }
      else ++i;
    }
    return c;
  }

  /** Возвращает в аргументе lastLine индекс после последнего перевода строки */
  public static int countNewLines(String line, int start, int end, BoxedInt lastLine) {
    int c = 0;
    // With no break in range, lastLine is set to start.
    int last = start;
    for (int i = start; i < end; ) {
      final char ch = line.charAt(i);
      if (ch == '\n') {
        ++i;
        ++c;
        last = i;
      }
      else if (ch == '\r') {
        ++i;
        ++c;
        if ((i < end) && (line.charAt(i) == '\n')) ++i;
        last = i;
      }
      else ++i;
    }
    lastLine.value = last;
    return c;
  }
  // #boilerplate end: countNewLines

  /**
   * Проверяет, находится ли индекс на начале слова.
   */
  public static boolean isWordStart(CharSequence text, int i) {
    // True when i holds a letter or digit and either i is 0 or the previous char is neither;
    // out-of-range indexes give false.
    if ((0 > i) || (i >= text.length())) return false;
    if (!Character.isLetterOrDigit(text.charAt(i))) return false;
    if ((i > 0) && Character.isLetterOrDigit(text.charAt(i - 1))) return false;
    return true;
  }

  /**
   * Проверяет, что все символы начиная с индекса {@code i} и до конца текста являются буквами
   */
  public static boolean isAllLetters(String text, int i) {
    // An index at the end of the text gives an empty range, which counts as all letters.
    return isAllLetters(text, i, text.length() - i);
  }

  /**
   * Проверяет, что {@code len} символов начиная с индекса {@code i} являются буквами
   */
  public static boolean isAllLetters(String text, int i, int len) {
    for (int end = i + len; i < end; i++) {
      if (!Character.isLetter(text.charAt(i))) return false;
    }
    return true;
  }

  /**
   * Проверяет, что {@code len} символов начиная с индекса {@code i} являются буквами или цифрами
   */
  public static boolean isAllLetterOrDigit(String text, int i, int len) {
    for (int end = i + len; i < end; i++) {
      if (!Character.isLetterOrDigit(text.charAt(i))) return false;
    }
    return true;
  }

  /**
   * Проверяет, находится ли индекс на конце слова.
   */
  public static boolean isWordEnd(String str, int i) {
    // i is an exclusive end. The result is true when the char before i is a letter or digit and i
    // is either the text end or a non-word char; e.g. in "ab c", 2 is a word end and 1 is not.
    if ((0 < i) && (i <= str.length())) {
      if ((i < str.length()) && Character.isLetterOrDigit(str.charAt(i))) return false;
      if (!Character.isLetterOrDigit(str.charAt(i - 1))) return false;
      return true;
    }
    return false;
  }

  public static int indexOfWordStart(String str, int i) {
    // Moves left while the preceding char is a word char. The result is the start of the word
    // around i, or i itself when i - 1 is not a word char.
    for (; i > 0 ; --i) {
      if (!Character.isLetterOrDigit(str.charAt(i - 1))) break;
    }
    return i;
  }

  public static int indexOfWordEnd(String str, int i) {
    // Moves right to the first non-word char at or after i, or to the string length.
    for (; i < str.length(); ++i) {
      if (!Character.isLetterOrDigit(str.charAt(i))) break;
    }
    return i;
  }

  public static class IgnoreCase {
    /**
     * Ищет подстроку, которая является целым словом.
     * Если такой подстроки нет, возвращает -1.
     */
    public static int indexOfWord(String search,
                                  String str,
                                  int array_begin)
    {
      // Fully qualified because this nested class's name hides the top-level IgnoreCase class
      // here.
      int pos = com.e1c.core.text.IgnoreCase.indexOf(str, search, array_begin);
      while (pos >= 0) {
        int end = pos + search.length();
        if (isWordStart(str, pos) && isWordEnd(str, end)) {
          return pos;
        }
        // A hit that is not a whole word resumes the search at its end, or one char on for an
        // empty search, which is never a whole word.
        pos = com.e1c.core.text.IgnoreCase.indexOf(str, search, Math.max(end, pos + 1));
      }
      return -1;
    }

    /**
     * Ищет {@code searchLower} регистронезависимо и расширяет найденный фрагмент
     * до границ слова, в которое он входит.
     * Если ничего не найдено, возвращает null.
     *
     * @param searchLower   что ищем
     * @param str           на чем ищем
     * @param array_begin   с этой позиции
     */
    public static TextSegment findMatchingWord(String searchLower, String str, int array_begin) {
      int pos = com.e1c.core.text.IgnoreCase.indexOf(str, searchLower, array_begin);
      int begin;
      int end;
      if (pos < 0) return null;
      else {
        begin = indexOfWordStart(str, pos);
        // Example: searching "ab" in "xabc y" hits at 1 and widens to [0, 4), which is "xabc".
        end   = indexOfWordEnd(str, pos + searchLower.length());
        return new TextSegment(str, begin, end);
      }
    }
  }
}
