/*
 * Converts between byte counts and short text with Kb, Mb, Gb or Tb units. format picks the
 * largest unit that is strictly below the value and prints the value with DecimalFormat. parse
 * reads, in order, an optional sign, digits, an optional fraction, one optional separator and an
 * optional unit letter with an optional trailing b. It folds the fraction digits into one long
 * with a power-of-ten divisor, then multiplies by the unit in long arithmetic when the product
 * fits and uses double otherwise. Malformed text raises a ParseException built by invalidFormat,
 * which records the fragment and, when it lies inside that fragment, the absolute index of the
 * error.
 */
package com.e1c.core.text;

import com.e1c.base.exception.ParseException;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Разбор и вывод числа байт.
 */
public class NumBytes {
  /**
   * Powers of 1024; each unit is the previous one times 1024, so Tb is 2^40.
   */
  public static final long Kb = 1024;
  public static final long Mb = 1024 * Kb;
  public static final long Gb = 1024 * Mb;
  public static final long Tb = 1024 * Gb;

  /**
   * The largest unit counts whose product with the unit still fits in a long; parse compares the
   * collected digits against these to choose exact long arithmetic.
   */
  public static final long MaxKb = Long.MAX_VALUE / Kb;
  public static final long MaxMb = Long.MAX_VALUE / Mb;
  public static final long MaxGb =  Long.MAX_VALUE / Gb;
  public static final long MaxTb =  Long.MAX_VALUE / Tb;

  /**
   * Uses no separator and Locale.ROOT, so the decimal mark is '.'; e.g. 1536 gives "1.5Kb".
   */
  public static String format(long num) {
    return format(num, "", Locale.ROOT);
  }

  /**
   * The comparisons are strict, so exactly 1024 prints "1024" rather than "1Kb", and zero or
   * negative counts fall through to Long.toString. Values below 10 units get up to three fraction
   * digits and larger ones up to two, with trailing zeros dropped by '#'. The separator sits
   * between the number and the unit inside the pattern, and the locale only supplies the symbols.
   * Example: 1_610_612_736 with " " gives "1.5 Gb".
   */
  public static String format(long num, String num_units_sep, Locale locale) {
    StringBuilder pattern = new StringBuilder(16);
    if (num > Tb) {
      double value = num / (double)Tb;
      if (value < 10.0) pattern.append("#.###");
      else pattern.append("#.##");
      pattern.append(num_units_sep).append("Tb");
      return new DecimalFormat(pattern.toString(), DecimalFormatSymbols.getInstance(locale)).format(value);
    }
    else if (num > Gb) {
      double value = num / (double)Gb;
      if (value < 10.0) pattern.append("#.###");
      else pattern.append("#.##");
      pattern.append(num_units_sep).append("Gb");
      return new DecimalFormat(pattern.toString(), DecimalFormatSymbols.getInstance(locale)).format(value);
    }
    else if (num > Mb) {
      double value = num / (double)Mb;
      if (value < 10.0) pattern.append("#.###");
      else pattern.append("#.##");
      pattern.append(num_units_sep).append("Mb");
      return new DecimalFormat(pattern.toString(), DecimalFormatSymbols.getInstance(locale)).format(value);
    }
    else if (num > Kb) {
      double value = num / (double)Kb;
      if (value < 10.0) pattern.append("#.###");
      else pattern.append("#.##");
      pattern.append(num_units_sep).append("Kb");
      return new DecimalFormat(pattern.toString(), DecimalFormatSymbols.getInstance(locale)).format(value);
    }
    else return Long.toString(num);
  }

  /**
   * Разбирает число с необязательным модификатором единиц измерения байт.
   *
   * @param num число, которое может начинаться со знака {@code '+'} или {@code '-'}.
   *            Дробная часть отделяется символом {@code ','} или {@code '.'}.
   *            <p/>
   *            Между числом и модификатором допускается один разделитель:
   *            пробельный символ (код не больше {@code ' '}) или нижнее подчеркивание.
   *            <p/>
   *            Модификаторы единиц измерения, после которых может стоять {@code B} или {@code b}:
   *            <ul>
   *              <li>{@code K, k} - килобайты,</li>
   *              <li>{@code M, m} - мегабайты,</li>
   *              <li>{@code G, g} - гигабайты,</li>
   *              <li>{@code T, t} - терабайты.</li>
   *            </ul>
   *            Иные модификаторы приведут к ошибке.
   *            <p/>
   *            Примечания:
   *            <ul>
   *              <li>Если модификатор не указан, то подразумеваются байты.</li>
   *              <li>Все буквы регистронезависимы.</li>
   *              <li>Дробная часть, не помещающаяся в long, отбрасывается.</li>
   *            </ul>
   *
   * @return число байт
   */
  public static long parse(String num) throws ParseException, IllegalArgumentException, ArithmeticException {
    // A null argument fails here with NullPointerException, and an empty string is rejected by the
    // range check as IllegalArgumentException.
    return parse(num, 0, num.length());
  }

  /**
   * Разбирает число байт во фрагменте {@code [begin, end)} строки {@code _num}.
   * Формат фрагмента описан в {@link #parse(String)}.
   *
   * @return число байт
   */
  public static long parse(String _num, int begin, int end)
      throws ParseException, IllegalArgumentException, ArithmeticException {
    if (end > _num.length()) throw new IllegalArgumentException("The argument 'end' is out of text bounds.");
    if (begin >= end) throw new IllegalArgumentException("The argument 'start' must be less than 'end'.");
    int numEnd = end;
    // The fragment is consumed from its right end: first an optional b, then a unit letter, then
    // one separator. What remains is the numeric part, and numEnd is its exclusive end.
    char c = Character.toLowerCase(_num.charAt(numEnd - 1));
    // необязательная 'b' в конце
    if (c == 'b') {
      // A lone "b" has nothing before it, so the error points at that b.
      if (begin >= --numEnd) {
        throw invalidFormat(_num, begin, end, end - 1);
      }
      c = Character.toLowerCase(_num.charAt(numEnd - 1));
    }
    long multiplier = 1;
    long maxNum = Long.MAX_VALUE;
    switch (c) {
      case 'k': multiplier = Kb; maxNum = MaxKb; numEnd--; break;
      case 'm': multiplier = Mb; maxNum = MaxMb; numEnd--; break;
      case 'g': multiplier = Gb; maxNum = MaxGb; numEnd--; break;
      case 't': multiplier = Tb; maxNum = MaxTb; numEnd--; break;
      default: {
        // Without a unit, the multiplier stays 1 and maxNum stays Long.MAX_VALUE. A digit, '_' or
        // a space/control character is still let through, since these are valid ends of a unitless
        // number or a separator before a bare b, as in "10 b".
        if ((c > 32) && (c != '_') && ((c < '0') || (c > '9'))) {
          throw invalidFormat(_num, begin, end, end - 1);
        }
      }
    }
    // Exactly one space/control character or '_' is dropped after the unit. A ',' or '.' here
    // means the number ends with a decimal mark, as in "1.k", and the error is reported at that
    // mark.
    if (begin < numEnd) {
      c = _num.charAt(numEnd - 1);
      // один разделитель между числом и модификатором
      if ((c <= 32) || (c == '_')) {
        numEnd--;
      }
      // неправильно написали число
      else if ((c == ',') || (c == '.')) {
        throw invalidFormat(_num, begin, end, numEnd - 1);
      }
    }
    // Reached when nothing is left for digits, e.g. "k" or "_Mb"; the error points at the start of
    // the fragment.
    if (begin >= numEnd) {
      throw invalidFormat(_num, begin, end, begin);
    }
    c = _num.charAt(numEnd - 1);
    // Rejects a second separator or a trailing mark, e.g. "5__M" or "5  k".
    if ((c <= 32) || (c == '_') || (c == ',') || (c == '.')) {
      throw invalidFormat(_num, begin, end, numEnd - 1);
    }
    // Only the numeric part is copied, so array indexes are offsets from begin; this is why errors
    // report begin + i.
    char[] num = new char[numEnd - begin];
    _num.getChars(begin, numEnd, num, 0);
    // i_num collects every digit, integer and fraction alike, and div grows by ten for each
    // accepted fraction digit, so "1.5" ends as i_num 15 and div 10.
    long i_num = 0;
    long div = 1; // делитель для дробной части
    boolean is_div = false;
    boolean is_negative = false;
    // для проверки переполнения в случае дробной части.
    // для целой части переполнение проверяется отдельно.
    long test;
    long next_div;
    int digit;
    for (int i = 0; i < num.length; ++i) {
      c = num[i];
      if ((c == ',') || (c == '.')) {
        // Only one decimal mark is allowed; a second one is a format error at its position.
        if (is_div) {
          throw invalidFormat(_num, begin, end, begin + i);
        }
        is_div = true;
      }
      else if (c == '-') {
        // A sign is accepted only as the first character; the negation is applied after scaling.
        if (i == 0) is_negative = true;
        else {
          throw invalidFormat(_num, begin, end, begin + i);
        }
      }
      else if (c == '+') {
        if (i != 0) {
          throw invalidFormat(_num, begin, end, begin + i);
        }
      }
      else {
        // digit holds the value of c as a digit; anything outside 0..9 is a format
        // error at its position.
        digit = c - '0';
        if ((digit < 0) || (digit > 9)) {
          throw invalidFormat(_num, begin, end, begin + i);
        }
        if (is_div) {
          test = i_num * 10 + digit;
          // This branch is reached only after so many digits that the next one no longer fits. The
          // digit compared with 5 is the first one dropped.
          if (i_num > (Long.MAX_VALUE - digit) / 10) {
            // игнорируем дробную часть которая вышла
            // за пределы long.
            // "+ 1" берем из-за округления как есть,
            // только после проверки на переполнение.
            if (digit > 5 && i_num < Long.MAX_VALUE) {
              i_num += 1;
            }
            // оставшиеся символы должны быть цифрами
            i = findNotNumber(num, i + 1);
            // findNotNumber starts after i, so any index it finds is at least 1, and a test for >
            // 0 means a non-digit follows.
            if (i > 0) {
              throw invalidFormat(_num, begin, end, begin + i);
            }
            break;
          }
          // The divisor also stops growing once another factor of ten would wrap. Parsing then
          // stops with the digits collected so far, which truncates the fraction.
          next_div = div * 10;
          if (next_div < 0) {
            i = findNotNumber(num, i + 1);
            if (i > 0) {
              throw invalidFormat(_num, begin, end, begin + i);
            }
            break;
          }
          div = next_div;
          i_num = test;
        }
        else {
          // Integer digits cannot be dropped, so a digit that no longer fits raises
          // ArithmeticException instead of a format error.
          if (i_num > (Long.MAX_VALUE - digit) / 10) {
            // если переполнение и целая часть то исключение
            throw new ArithmeticException("long overflow");
          }
          i_num = i_num * 10 + digit;
        }
      }
    }
    // Any i_num at or below maxNum times the multiplier fits in a long. Dividing afterwards
    // truncates toward zero; e.g. "1.5k" gives 15 * 1024 = 15360, then / 10 = 1536.
    if (i_num <= maxNum) {
      // с использованием double очень трудно проконтролировать переполнение,
      // поэтому умножение выполняется в long
      i_num = Math.multiplyExact(i_num, multiplier);
      i_num /= div;
      if (is_negative) i_num = -i_num;
    }
    else {
      // Larger collected values, such as long fractions or big unit counts, are computed in
      // double. For example, "9999999999999999k" gives about 1.02e19, which is above
      // Long.MAX_VALUE, so it throws before any negation.
      double calc = i_num / (double)div;
      calc *= multiplier;
      if (calc > Long.MAX_VALUE) {
        throw new ArithmeticException("long overflow");
      }
      if (is_negative) calc = -calc;
      i_num = (long)calc;
    }
    return i_num;
  }

  /**
   * Returns the index of the first non-digit at or after begin, or -1 when the rest of the array
   * is digits or begin is past its end.
   */
  protected static int findNotNumber(char[] num, int begin) {
    for (; begin < num.length; ++begin) {
      char c = num[begin];
      if ((c < '0') || (c > '9')) return begin;
    }
    return -1;
  }

  /**
   * The fragment text and the whole source string go into the exception. errorPos is an index into
   * num, not into the fragment, and it is recorded only when it lies within [start, end).
   */
  protected static ParseException invalidFormat(String num, int start, int end, int errorPos) {
    String fragment = num.substring(start, end);
    ParseException pe = new ParseException(
        String.format("Invalid format of a number of bytes: '%s'", fragment));
    pe.setFragment(fragment);
    pe.setSource(num);
    if (errorPos <  start) return pe;
    if (errorPos >= end)   return pe;
    pe.setPositionInLine(errorPos);
    return pe;
  }
}
