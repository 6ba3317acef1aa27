/*
 * Regex helpers: replacement loops over a Matcher that append to a StringBuffer and report match
 * counts, collection of one group from each remaining match, a shared cache of compiled patterns
 * keyed by pattern text and flags, and char tests mirroring \w, \W, \p{Lu} and \p{Ll}. Cached
 * patterns are held through weak references. A pattern that no caller still holds can be
 * collected, and it is compiled again on the next request.
 */
package com.e1c.core.text;

import com.e1c.base.BoxedValue;
import com.e1c.base.collection.ILineList;
import com.e1c.base.id.IId;
import com.e1c.core.collection.LineList;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Regexes {
  /**
   * @param regex   регулярное выражение
   * @param with    то на что конвертировать
   * @param targ    текст в котором изменять
   * @param result  результат изменения
   * @return число замен
   */
  public static int replaceAll(Pattern regex,
                                String with,
                                CharSequence targ,
                                StringBuffer result) {
    // The replacement goes through Matcher.appendReplacement, so '$' and '\' in with act as group
    // references and escapes. Text is appended to result, which is not cleared first.
    Matcher matcher = regex.matcher(targ);
    int count = 0;
    while (matcher.find()) {
      ++count;
      matcher.appendReplacement(result, with);
    }
    matcher.appendTail(result);
    return count;
  }

  /**
   * @param regex   регулярное выражение
   * @param targ    текст в котором изменять
   * @param with    как и с чем заменять
   * @return текст после замены
   */
  public static String replaceAll(Pattern regex,
                                   CharSequence targ,
                                   IReplacement with) {
    // The input length is only the starting capacity; the buffer grows if the replacements are
    // longer.
    StringBuffer result = new StringBuffer(targ.length());
    replaceAll(regex, targ, result, with);
    return result.toString();
  }

  /**
   * Заменяет все совпадения {@code regex} в {@code targ} на строки, которые возвращает {@code with}.
   * <p/>
   * Если {@code with} вернул null, совпадение остается без изменений.
   * Строка замены обрабатывается так же, как в {@link Matcher#appendReplacement(StringBuffer, String)}.
   *
   * @param regex   регулярное выражение
   * @param targ    текст в котором изменять
   * @param result  результат изменения
   * @param with    на что заменять
   * @return число найденных совпадений
   */
  public static int replaceAll(Pattern regex,
                                CharSequence targ,
                                StringBuffer result,
                                IReplacement with) {
    Matcher matcher = regex.matcher(targ);
    int count = 0;
    while (matcher.find()) {
      ++count;
      // The callback receives the whole input and the match bounds, not the matched text.
      String s = with.getReplacement(targ, matcher.start(), matcher.end());
      // Skipping appendReplacement leaves the append position where it was. The unreplaced match
      // is then copied along with the following text by the next appendReplacement or appendTail,
      // and such matches are still counted.
      if (s != null) matcher.appendReplacement(result, s);
    }
    matcher.appendTail(result);
    return count;
  }

  /** Сборка всех совпадений в группе */
  public static <T extends Collection<String>> T collectAllMatches(T appendTo, Matcher matcher, int group) {
    // Continues from the matcher's current position. A group that did not take part in a match
    // adds null, and a group number beyond the pattern's groups makes Matcher.group throw
    // IndexOutOfBoundsException.
    while (matcher.find()) {
      appendTo.add(matcher.group(group));
    }
    return appendTo;
  }

  public static ILineList<String> collectAllMatches(Matcher match, int group) {
    return collectAllMatches(new LineList<>(), match, group);
  }

  public static ILineList<String> collectAllMatches(String targ, Pattern regex) {
    return collectAllMatches(targ, regex, 0);
  }

  public static ILineList<String> collectAllMatches(String targ, Pattern regex, int group) {
    return collectAllMatches(new LineList<>(), regex.matcher(targ), group);
  }

  /**
   * Entries are never removed here. A cleared reference stays in the map until its key is
   * requested again and a newly compiled pattern replaces it.
   */
  public static final ConcurrentMap<Key, WeakReference<Pattern>> patternCache = new ConcurrentHashMap<>();

  public static Pattern getPattern(String regex) {
    // MULTILINE makes ^ and $ match at each line boundary, and UNICODE_CHARACTER_CLASS makes \w,
    // \d, \s and similar classes follow Unicode rather than ASCII.
    return getPattern(patternCache, regex, Pattern.MULTILINE | Pattern.UNICODE_CHARACTER_CLASS);
  }

  public static Pattern getPattern(String regex, int flags) {
    return getPattern(patternCache, regex, flags);
  }

  public static Pattern getPattern(ConcurrentMap<Key, WeakReference<Pattern>> patternCache, String regex) {
    return getPattern(patternCache, regex, Pattern.MULTILINE | Pattern.UNICODE_CHARACTER_CLASS);
  }

  public static Pattern getPattern(ConcurrentMap<Key, WeakReference<Pattern>> patternCache, String regex, int flags) {
    final BoxedValue<Pattern> pattern = BoxedValue.of(null);
    // ConcurrentHashMap.compute runs the function atomically per key, so concurrent requests for
    // the same regex and flags do not compile side by side. The box carries the pattern out of the
    // lambda. A PatternSyntaxException from compile propagates out of compute and leaves the map
    // unchanged.
    patternCache.compute(new Key(regex, flags), (k, v) -> {
      Pattern p = v == null ? null : v.get();
      // A missing reference, or one whose pattern was collected, is replaced by a freshly compiled
      // one; p holds it strongly until it reaches the box.
      if (p == null) v = new WeakReference<>(p = Pattern.compile(k.regex, k.flags));
      pattern.value = p;
      return v;
    });
    return pattern.value;
  }

  /** Соответствует любой букве, цифре или _ */
  public static boolean isChar_w(char c) {
    // These tests use the char overloads of Character, so a surrogate half of a supplementary
    // character never counts as a letter or digit.
    return Character.isLetterOrDigit(c) || (c == '_');
  }

  /** Соответствует любому символу кроме букв, цифр и _ */
  public static boolean isChar_W(char c) {
    return !(Character.isLetterOrDigit(c) || (c == '_'));
  }

  /**
   * Соответствует заглавной букве.
   */
  public static boolean isChar_pLu(char c) {
    return Character.isLetter(c) && Character.isUpperCase(c);
  }

  /**
   * Соответствует строчной букве.
   */
  public static boolean isChar_pLl(char c) {
    return Character.isLetter(c) && Character.isLowerCase(c);
  }

  /**
   * Cache key: two keys are equal only with the same flags and equal regex text. A null regex
   * would make hashCode throw.
   */
  public static class Key implements IId {
    public final String regex;
    public final int flags;

    public Key(String regex, int flags) {
      this.regex = regex;
      this.flags = flags;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      Key key = (Key) o;

      return flags == key.flags && regex.equals(key.regex);
    }

    @Override
    public int hashCode() {
      return 31 * flags + regex.hashCode();
    }
  }
}
