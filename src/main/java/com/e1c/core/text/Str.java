/*
 * Provides static helpers for building, searching, splitting, trimming and joining text held in
 * String, CharSequence, char[] and Appendable values. Many overloads fill in default arguments and
 * delegate to a range-based core method taking start and end, or start and count, so the
 * whole-text and range versions share one loop. Methods that write to an Appendable or call a
 * Func1 catch checked exceptions and rethrow them through UncheckedError.wrapError. Str has no
 * fields; the only mutable state lives in the enumerations returned by splitToLines and lazySplit,
 * which keep a cursor that each nextElement call advances. Null handling differs by method: concat
 * and join skip nulls, toStrings turns them into "", and joinAny writes a caller-chosen
 * placeholder.
 */
package com.e1c.core.text;

import com.e1c.base.collection.ILineList;
import com.e1c.base.collection.IReadList;
import com.e1c.base.exception.UncheckedError;
import com.e1c.base.funcs.Func1;
import com.e1c.base.funcs.Function;
import com.e1c.base.text.CharPredicate;
import com.e1c.core.Close;
import com.e1c.core.collection.En;
import com.e1c.core.collection.IntList;
import com.e1c.core.collection.LineList;
import com.e1c.core.collection.ReadList;
import com.e1c.meta.Nullable;
import com.e1c.meta.ReturnNull;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

@SuppressWarnings({"unused", "WeakerAccess"})
public class Str
{

    // Rebuilds the string with the single char at index swapped, so index must lie in [0, length);
    // replaceChar("cat", 0, 'b') joins "" + 'b' + "at" into "bat".
    public static String replaceChar(String str, int index, char value)
    {
        return str.substring(0, index) + value + str.substring(index + 1);
    }

    // Keeps the text before start and from end on, putting replacement in place of [start, end);
    // start == end makes it a pure insertion, so replaceRegion("ac", 1, 1, "b") gives "abc".
    public static String replaceRegion(String str, int start, int end, String replacement)
    {
        return str.substring(0, start) + replacement + str.substring(end);
    }

    // A string needs at least two chars to count as quoted, so a lone quote char is not treated as
    // quoted even though it both starts and ends with that char.
    public static boolean isQuoted(String str, char leftQuote, char rightQuote)
    {
        if (str == null || str.length() < 2) {
            return false;
        }
        return str.charAt(0) == leftQuote && str.charAt(str.length() - 1) == rightQuote;
    }

    public static String quote(String str)
    {
        return quote(str, '"', '"');
    }

    // An already-quoted string is returned untouched, so quoting twice gives the same result as
    // quoting once.
    public static String quote(String str, char leftQuote, char rightQuote)
    {
        if (isQuoted(str, leftQuote, rightQuote)) {
            return str;
        }
        return leftQuote + str + rightQuote;
    }

    // Strips exactly one outer pair, so a string wrapped in two pairs keeps the inner pair, and a
    // two-char string made of just the quotes becomes "".
    public static String unquote(String str, char leftQuote, char rightQuote)
    {
        if (isQuoted(str, leftQuote, rightQuote)) {
            return str.substring(1, str.length() - 1);
        }
        return str;
    }

    public static String unquote(String str)
    {
        return unquote(str, '"', '"');
    }

    /// Добавляет к началу строки указанный символ необходимое кол-во раз, пока общая длина строки не станет равна заданной.
    ///
    /// @param minLen минимальное значение, которого должна достигнуть длина строки.
    public static String padLeft(String input, char padChar, int minLen)
    {
        // Input that is already long enough comes back as the same instance with nothing cut, so
        // padding never shortens.
        if (input.length() >= minLen) {
            return input;
        }
        // On this path the pad count plus the input length equals minLen exactly, so the builder
        // never grows.
        final StringBuilder sb = new StringBuilder(minLen);
        //noinspection ConstantConditions
        return Str.appendPadLeft(sb, input, padChar, minLen).toString();
    }

    // Writes minLen - input.length() copies of padChar and then input; when input already reaches
    // minLen the loop runs zero times and only input is written. For "7", '0' and 3 it appends
    // "00" then "7", giving "007".
    public static <TAppendable extends Appendable> TAppendable appendPadLeft(TAppendable out,
                                                                             String input, char padChar, int minLen)
    {
        try {
            int toPrepend = minLen - input.length();
            for (; toPrepend > 0; toPrepend--) {
                out.append(padChar);
            }
            out.append(input);
        } catch (IOException e) {
            // Appendable.append declares IOException; it goes through UncheckedError.wrapError and
            // is thrown, so the method declares no checked exception.
            throw UncheckedError.wrapError(e);
        }
        return out;
    }

    /// Добавляет к концу строки указанный символ необходимое кол-во раз, пока общая длина строки не станет равна заданной.
    ///
    /// @param minLen минимальное значение, которого должна достигнуть длина строки.
    public static String padRight(String input, char padChar, int minLen)
    {
        if (input.length() >= minLen) {
            return input;
        }
        final StringBuilder sb = new StringBuilder(minLen);
        // @formatter:off
        //noinspection ConstantConditions
        return Str.appendPadRight(sb, input, padChar, minLen).toString();
        // @formatter:on
    }

    // Mirror of appendPadLeft with the padding after the input: "ab" with '.' and 4 appends "ab"
    // and then "..".
    public static <TAppendable extends Appendable> TAppendable appendPadRight(TAppendable out,
                                                                              String input, char padChar, int minLen)
    {
        try {
            out.append(input);
            int toPrepend = minLen - input.length();
            for (; toPrepend > 0; toPrepend--) {
                out.append(padChar);
            }
        } catch (IOException e) {
            throw UncheckedError.wrapError(e);
        }
        return out;
    }

    @SuppressWarnings("ConstantConditions")
    public static String multiply(Object item, int count)
    {
        // A null item or a count of zero or less gives the empty string rather than an error.
        if (item == null || count <= 0) {
            return "";
        }
        int totalLen = 0;
        // Only CharSequence items have a length known in advance; for other objects the builder
        // starts at the floor capacity of 16 and grows. multiply("ab", 3) sizes the builder to 6
        // and returns "ababab".
        if (item instanceof CharSequence) {
            totalLen += ((CharSequence) item).length() * count;
        }
        // toString is called once, and its result is reused for every repetition.
        final String part = item.toString();
        final StringBuilder sb = new StringBuilder(Math.max(totalLen, 16));
        for (int i = 0; i < count; i++) {
            sb.append(part);
        }
        return sb.toString();
    }

    /// @param strs strings to concatenate; null items are skipped
    public static String concat(String... strs)
    {
        return concat(strs, 0, strs.length);
    }

    // Concatenates strs[start, end) with null entries skipped; the length pass sizes the builder
    // before appendAll writes, with 16 as the floor capacity.
    public static String concat(String[] strs, int start, int end)
    {
        final int totalLen = getTotalLen(strs, start, end);
        final StringBuilder sb = new StringBuilder(Math.max(totalLen, 16));
        appendAll(sb, strs, start, end);
        return sb.toString();
    }

    // Appends each non-null element of strs[start, end) in order; an IOException stops at that
    // element, leaving the earlier ones already written to sb.
    public static <TAppendable extends Appendable> TAppendable appendAll(TAppendable sb,
                                                                         String[] strs, int start, int end)
    {
        while (start < end) {
            final String s = strs[start++];
            if (s != null) {
                try {
                    sb.append(s);
                } catch (IOException e) {
                    throw UncheckedError.wrapError(e);
                }
            }
        }
        return sb;
    }

    public static <TAppendable extends Appendable> TAppendable appendAll(TAppendable sb,
                                                                         String... strs)
    {
        return appendAll(sb, strs, 0, strs.length);
    }

    // Unlike the String[] overload, this takes any objects and appends each non-null one through
    // its toString.
    public static <TAppendable extends Appendable> TAppendable appendAll(TAppendable sb,
                                                                         Object... strs)
    {
        for (Object s : strs) {
            if (s != null) {
                try {
                    sb.append(s.toString());
                } catch (IOException e) {
                    throw UncheckedError.wrapError(e);
                }
            }
        }
        return sb;
    }

    // Text from left comes before text from right; both arrays are measured first to size the
    // builder, and null elements add neither length nor text.
    public static String concat(String[] left, String... right)
    {
        final int totalLen = getTotalLen(right) + getTotalLen(left);
        final StringBuilder sb = new StringBuilder(Math.max(totalLen, 16));
        appendAll(sb, left);
        appendAll(sb, right);
        return sb.toString();
    }

    public static int getTotalLen(String[] strs)
    {
        return getTotalLen(strs, 0, strs.length);
    }

    // Null entries count as zero length, matching how appendAll skips them.
    public static int getTotalLen(String[] strs, int start, int end)
    {
        int sum = 0;
        while (start < end) {
            final String s = strs[start++];
            sum += s != null ? s.length() : 0;
        }
        return sum;
    }

    @ReturnNull
    public static String getMaxLenStr(String[] strs)
    {
        return getMaxLenStr(strs, 0, strs.length);
    }

    // Returns the first longest non-null string in strs[start, end), so ties keep the earlier one;
    // because a length must exceed the running maximum that starts at 0, an empty string is never
    // chosen, and a range of only nulls and empty strings yields null.
    @ReturnNull
    public static String getMaxLenStr(String[] strs, int start, int end)
    {
        int maxLen = 0;
        String maxStr = null;
        while (start < end) {
            final String s = strs[start++];
            if (s != null && s.length() > maxLen) {
                maxLen = s.length();
                maxStr = s;
            }
        }
        return maxStr;
    }

    // Each null item becomes "" through toStrings before joining; calls made only with String
    // arguments resolve to the more specific String... overload instead.
    public static String concat(Object... items)
    {
        @SuppressWarnings("prefer")
        final String[] strs = toStrings(items);
        return concat(strs);
    }

    public static <T> String concat(T[] items, Function<T, String> toString)
    {
        @SuppressWarnings("prefer")
        final String[] strs = toStrings(items, toString);
        return concat(strs);
    }

    public static <T> String concat(List<T> items, Function<T, String> toString)
    {
        @SuppressWarnings("prefer")
        final String[] strs = toStrings(items, toString);
        return concat(strs);
    }

    // Null items become "", so the result holds no null entries and is always exactly items.length
    // long.
    public static String[] toStrings(Object... items)
    {
        final String[] strs = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            final Object o = items[i];
            strs[i] = o == null ? "" : o.toString();
        }
        return strs;
    }

    public static String[] toStrings(List items)
    {
        final int len = items.size();
        final String[] strs = new String[len];
        for (int i = 0; i < len; i++) {
            final Object o = items.get(i);
            strs[i] = o == null ? "" : o.toString();
        }
        return strs;
    }

    public static String[] toStrings(IReadList items)
    {
        // The array is sized from knownSize(), and that many elements are read by index.
        final int len = items.knownSize();
        final String[] strs = new String[len];
        for (int i = 0; i < len; i++) {
            final Object o = items.get(i);
            strs[i] = o == null ? "" : o.toString();
        }
        return strs;
    }

    // Each item, null included, is handed to toString as is, and whatever it returns, null
    // included, lands in the array; an exception from toString is rethrown unchecked at the first
    // failing item.
    public static <T> String[] toStrings(List<T> items, Func1<T, String> toString)
    {
        final int len = items.size();
        final String[] strs = new String[len];
        for (int i = 0; i < len; i++) {
            final T o = items.get(i);
            try {
                strs[i] = toString.apply(o);
            } catch (Exception e) {
                throw UncheckedError.wrapError(e);
            }
        }
        return strs;
    }

    public static <T>
    String[] toStrings(T[] items, Func1<T, String> toStr)
    {
        final String[] strs = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            final T o = items[i];
            try {
                strs[i] = toStr.apply(o);
            } catch (Exception e) {
                throw UncheckedError.wrapError(e);
            }
        }
        return strs;
    }

    // Converts both arrays into one String array, with null as "", so concat sees the items of
    // left followed by those of right.
    public static String concat(Object[] left, Object... right)
    {
        final String[] strs = new String[left.length + right.length];
        int i = 0;
        for (Object o : left) {
            strs[i++] = o == null ? "" : o.toString();
        }
        for (Object o : right) {
            strs[i++] = o == null ? "" : o.toString();
        }
        return concat(strs);
    }

    public static boolean isEmpty(CharSequence text)
    {
        return text == null || text.length() == 0;
    }

    // Exact negation of isEmpty: true only for non-null text with at least one char.
    public static boolean isNotEmpty(CharSequence text)
    {
        return !(text == null || text.length() == 0);
    }

    public static String nullToEmpty(String s)
    {
        return s == null ? "" : s;
    }

    @SuppressWarnings("ConstantConditions")
    public static String emptyToNull(String str)
    {
        if (str == null) {
            return null;
        }
        return str.isEmpty() ? null : str;
    }

    // Character.isDigit also accepts non-ASCII decimal digits, unlike indexOfDigit further down,
    // which checks only '0' to '9'.
    public static int findFirstDigit(CharSequence str)
    {
        int len = str.length();
        for (int i = 0; i < len; i++) {
            final char c = str.charAt(i);
            if (Character.isDigit(c)) {
                return i;
            }
        }
        return -1;
    }

    public static String takeWhile(String text, CharPredicate predicate)
    {
        return takeWhile(text, 0, text.length(), predicate);
    }

    // The result runs from start for as many chars as CountWhile.isTrue reports for [start, end);
    // a count of 0 gives "".
    public static String takeWhile(String text, int start, int end,
                                   CharPredicate predicate)
    {
        return text.substring(start, start + CountWhile.isTrue(text, start, end, predicate));
    }

    // Accepts both letter cases, the same set of chars that hexToInt can decode.
    public static boolean isHex(char c)
    {
        return (c >= '0' && c <= '9') ||
                (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F');
    }

    /// Ищет все вхождения какого-либо символа в строке.
    ///
    /// @param text строка, в которой нужно найти все вхождения.
    /// @param ch   символ, который нужно найти в строке.
    /// @return список с позициями найденных символов (пустой список, если ничего не найдено).
    public static IntList findAllChars(String text, char ch)
    {
        // The first hit is searched for before anything is allocated, so the no-match case only
        // builds an empty list.
        int i = text.indexOf(ch);
        if (i < 0) {
            return new IntList(0); // nothing found
        }
        // Initial capacity is one slot per 16 chars of text, kept between 4 and 256; a 100-char
        // text starts with 6 slots, and the list grows past that if more hits come.
        IntList list = new IntList(Math.min(256, Math.max(text.length() / 16, 4)));
        while (i >= 0) {
            list.add(i);
            // Searching from i + 1 moves past the hit just recorded, so each position is added
            // once and in ascending order.
            i = text.indexOf(ch, i + 1);
        }
        return list;
    }

    // This is NOT a copy method.
    // It is used to simplify vararg usage:
    // "abc", Str.arr("1", "2", "3")
    public static String[] arr(String... str)
    {
        return str;
    }

    // An empty sequence counts as all spaces and returns true; the range overload below behaves
    // the same way when start >= end.
    public static boolean isSpaces(CharSequence text)
    {
        final int len = text.length();
        for (int i = 0; i < len; i++) {
            final char c = text.charAt(i);
            if (!Character.isWhitespace(c)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isSpaces(CharSequence text, int start, int end)
    {
        while (start < end) {
            final char c = text.charAt(start++);
            if (!Character.isWhitespace(c)) {
                return false;
            }
        }
        return true;
    }

    // Returns the digit value 0 to 15 for either letter case, so 'b' and 'B' both give 11, and -1
    // for any other char instead of throwing.
    public static int hexToInt(char ch)
    {
        if ('0' <= ch && ch <= '9') {
            return ch - '0';
        }
        if ('a' <= ch && ch <= 'f') {
            return 10 + ch - 'a';
        }
        if ('A' <= ch && ch <= 'F') {
            return 10 + ch - 'A';
        }
        return -1;
    }

    // Letters come out in upper case, so intToHex(11) gives 'B', which hexToInt maps back to 11.
    public static char intToHex(int val)
    {
        if (0x0 <= val && val <= 0x9) {
            return (char) ('0' + val);
        } else if (0xA <= val && val <= 0xF) {
            return (char) ('A' + (val - 0xA));
        } else {
            throw new IllegalArgumentException(val + " must be in range [0, 15]");
        }
    }

    public static boolean hasMultilineChars(CharSequence text)
    {
        // checks from both ends towards the middle
        int len = text.length();
        // i walks up while len walks down, so each round tests one char from each end and the loop
        // stops once they meet; for an odd length the middle char is tested twice without changing
        // the result. For "ab\n" the first round finds the '\n' at the far end.
        for (int i = 0; i < len; i++) {
            // noinspection Duplicates
            char c = text.charAt(i);
            if (c == '\r' || c == '\n') {
                return true;
            }
            c = text.charAt(--len);
            if (c == '\r' || c == '\n') {
                return true;
            }
        }
        return false;
    }

    // Null or empty text has no first char and gives false.
    public static boolean startsWithSpaces(CharSequence text)
    {
        if (text == null || text.length() == 0) {
            return false;
        }
        return Character.isWhitespace(text.charAt(0));
    }

    public static boolean hasSpaces(CharSequence text)
    {
        // checks from both ends towards the middle
        int len = text.length();
        // Same two-ended scan as hasMultilineChars, with Character.isWhitespace as the test.
        for (int i = 0; i < len; i++) {
            // noinspection Duplicates
            char c = text.charAt(i);
            if (Character.isWhitespace(c)) {
                return true;
            }
            c = text.charAt(--len);
            if (Character.isWhitespace(c)) {
                return true;
            }
        }
        return false;
    }

    // Returns " " only when both sides are non-empty and neither already has whitespace where they
    // meet, so "a" and "b" give " ", while "a " and "b", or "" and "b", give "".
    public static String spaceBetween(@Nullable String left, @Nullable String right)
    {
        if (left == null || left.isEmpty()) {
            return "";
        }
        if (right == null || right.isEmpty()) {
            return "";
        }
        if (Character.isWhitespace(left.charAt(left.length() - 1))) {
            return "";
        }
        if (Character.isWhitespace(right.charAt(0))) {
            return "";
        }
        return " ";
    }

    /// Split into part by provided predicate positive answers.
    ///
    /// @return Only non-empty substrings between characters matching the predicate.
    public static LineList<String> split(char[] text, CharPredicate chPredicate)
    {
        LineList<String> result = new LineList<>();
        int len = text.length;
        // subStrStart is where the pending piece begins, and subStrLen is how many non-matching
        // chars it holds so far.
        int subStrStart = 0;
        int subStrLen = 0;

        for (int i = 0; i < len; i++) {
            char c = text[i];
            if (chPredicate.test(c)) {
                // A piece is added only if it has chars, so runs of separators and separators at
                // either end add nothing.
                if (subStrLen > 0) {
                    result.add(new String(text, subStrStart, subStrLen));
                    // start new substr
                    subStrLen = 0;
                    // Together with the increment below, this moves the start to just past the
                    // separator at i.
                    subStrStart = i;
                }
                // Every separator pushes the start one past itself, which also skips leading and
                // repeated separators while no piece is pending. With ',' as separator, "a,,b"
                // adds "a" at i=1 with the start moved to 2, i=2 moves the start to 3, and "b" is
                // added after the loop.
                subStrStart++;
            } else {
                subStrLen++;
            }
        }

        // last substr
        if (subStrLen > 0) {
            // The piece that runs to the end of the array has no closing separator, so it is
            // flushed here.
            String s = new String(text, subStrStart, subStrLen);
            result.add(s);
        }
        return result;
    }

    /// Split into part by provided predicate positive answers.
    ///
    /// @return Only non-empty substrings between characters matching the predicate.
    public static LineList<String> split(CharSequence text, CharPredicate chPredicate)
    {
        return split(text, 0, text.length(), chPredicate);
    }

    public static LineList<String> split(CharSequence text, int start, int count,
                                         CharPredicate chPredicate)
    {
        // A new raw LineList is filled by the generic overload below and returned.
        return split(new LineList(), text, start, count, chPredicate);
    }

    // Adds each non-empty run of non-matching chars within [start, start + count) to result in
    // order and returns that same collection, so pieces from several calls can be gathered into
    // one collection; count is a length, not an end index.
    public static <TCollection extends Collection<String>>
    TCollection split(TCollection result, CharSequence text, int start, int count,
                      CharPredicate chPredicate)
    {
        // len is the exclusive end index start + count.
        int len = start + count;
        int subStrStart = start;
        int subStrLen = 0;

        for (int i = start; i < len; i++) {
            char c = text.charAt(i);
            if (chPredicate.test(c)) {
                if (subStrLen > 0) {
                    // The subsequence is turned into a String before it is added, since the
                    // collection holds Strings.
                    result.add(text.subSequence(subStrStart, subStrStart + subStrLen).toString());
                    // start new substr
                    subStrLen = 0;
                    subStrStart = i;
                }
                subStrStart++;
            } else {
                subStrLen++;
            }
        }
        // last substr
        if (subStrLen > 0) {
            String s = text.subSequence(subStrStart, subStrStart + subStrLen).toString();
            result.add(s);
        }
        return result;
    }

    // Empty pieces are skipped, so "a,,b" gives ["a", "b"], ",a" and "a," both give ["a"], and ""
    // gives an empty list.
    public static LineList<String> split(String text, char delim)
    {
        final LineList<String> result = new LineList<>(8);
        final int len = text.length();
        int next;
        for (int i = 0; i < len; i = next) {
            // next is the delimiter position, or -1 when none is left, in which case the rest of
            // the text is the last piece.
            next = text.indexOf(delim, i);
            if (next == -1) {
                result.add(text.substring(i, len));
                break;
            } else if (next > i) {
                result.add(text.substring(i, next));
            }
            // Steps past the delimiter so that the next search starts after it.
            next++;
        }
        return result;
    }

    /// @param from смещение, начиная с которого текст рассматривается
    ///             как отдельные строки.
    public static Enumeration<String> splitToLines(String text, int from)
    {
        // An empty range yields one empty line rather than no lines, so the caller always sees at
        // least one element.
        if (from == text.length()) {
            final String[] arr = new String[]{""};
            return En.fromArray(arr);
        }
        return new SplitToLinesEnumerator(text, from, text.length());
    }

    // Same as the overload above but bounded by to; SplitToLinesEnumerator rejects a to beyond the
    // text length.
    public static Enumeration<String> splitToLines(String text, int from, int to)
    {
        if (from == to) {
            final String[] arr = new String[]{""};
            return En.fromArray(arr);
        }
        return new SplitToLinesEnumerator(text, from, to);
    }

    // Accepts any CharSequence, not only String.
    public static boolean endsWith(CharSequence str, String suffix)
    {
        final int strLen = str.length();
        final int sufLen = suffix.length();
        if (strLen < sufLen) {
            return false;
        }
        // Equal lengths need only one full comparison and no subsequence.
        if (strLen == sufLen) {
            return suffix.contentEquals(str);
        }
        // The empty suffix matches any str; an empty str paired with an empty suffix is already
        // handled by the equal-length branch.
        if (sufLen == 0) {
            return true;
        }
        // cheap check of the last char before comparing the whole suffix
        if (suffix.charAt(sufLen - 1) != str.charAt(strLen - 1)) {
            return false;
        }
        final CharSequence seq = str.subSequence(strLen - sufLen, strLen);
        // Both branches compare the same chars and give the same answer: a shorter suffix is
        // compared with a String copy of the tail using equals, and a longer one with the
        // subsequence using contentEquals.
        if (sufLen < 32) {
            return suffix.equals(seq.toString());
        }
        return suffix.contentEquals(seq);
    }

    // Lazily walks text[from, to) one line at a time, treating "\r\n", a lone '\r' and a lone '\n'
    // each as one break. cur is the scan position and skip is the width of the break that ended
    // the previous line, stepped over only when the next line is requested. For "a\r\nb" the first
    // call stops at index 1, sets skip to 2 and returns "a" with cur at 1; the second call moves
    // cur to 3 and returns "b", leaving cur at to.
    protected static final class SplitToLinesEnumerator implements Enumeration<String>
    {
        private final CharSequence text;
        private int from;
        private final int to;

        private int cur;
        /**
         * Zero until the first break is found, so the first call starts exactly at from.
         */
        private int skip = 0;

        public SplitToLinesEnumerator(CharSequence text, int from, int to)
        {
            // Only the upper bound is checked; from is used as given.
            if (to > text.length()) {
                throw new IndexOutOfBoundsException();
            }
            this.text = text;
            this.from = from;
            this.to = to;
            this.cur = from;
        }

        @Override
        public boolean hasMoreElements()
        {
            // A range ending with a break leaves cur on that break, so one more call runs and
            // returns the trailing empty line: "a\n" yields "a" and then "".
            return cur < to;
        }

        @SuppressWarnings({"Duplicates", "ConstantConditions"})
        @Override
        public String nextElement()
        {
            if (cur >= to) {
                throw new NoSuchElementException();
            }
            // Steps over the break that ended the previous line before scanning for the next one.
            cur += skip;

            char ch;
            int i = cur;
            for (; i < to; i++) {
                ch = text.charAt(i);
                if (ch == '\r') {
                    skip = 1;
                    // A '\r' followed by '\n' inside the range is one two-char break; a '\r' at
                    // the last position of the range stays a one-char break.
                    if (i + 1 < to) {
                        ch = text.charAt(i + 1);
                        if (ch == '\n') {
                            skip = 2;
                        }
                    }
                    break;
                }
                if (ch == '\n') {
                    skip = 1;
                    break;
                }
            }
            // No break was found, so the rest of the range is the last line and cur moves to to,
            // which turns hasMoreElements false.
            if (i == to) {
                int oldCur = cur;
                cur = to;
                return text.subSequence(oldCur, to).toString();
            }
            // An empty line between two breaks: cur stays on the break and the next call's skip
            // moves past it, so "\n\nb" yields "", "" and "b".
            if (i == cur) {
                return "";
            }
            String line = text.subSequence(cur, i).toString();
            // cur is left on the break char, not past it; the next call adds skip.
            cur = i;
            return line;
        }
    }

    /// Split строки по одному символу-разделителю.
    ///
    /// @param delim единственный символ, по которому происходит разделение строк.
    public static Enumeration<String> lazySplit(String text, char delim)
    {
        // Unlike split(String, char), this keeps empty pieces between delimiters and after a
        // trailing one, and produces each piece only when it is requested.
        return lazySplit(text, 0, text.length(), delim);
    }

    public static Enumeration<String> lazySplit(String text, int from, int to, char delim)
    {
        // An empty range yields exactly one empty string.
        if (from == to) {
            final String[] arr = new String[]{""};
            return En.fromArray(arr);
        }
        return new Enumeration<String>()
        {
            int offset = from;
            // step is 0 for the first piece and 1 afterwards, so each later call hops over the
            // delimiter the previous call stopped on.
            int step = 0;

            @Override
            public boolean hasMoreElements()
            {
                return offset < to;
            }

            @Override
            public String nextElement()
            {
                if (offset >= to) {
                    throw new NoSuchElementException();
                }
                offset += step;
                int i = text.indexOf(delim, offset);
                // A delimiter at or past to is ignored, so the piece runs to the end of the range
                // and ends the enumeration. For "a,,b" the first call stops at 1 with "a", the
                // next starts at 2 and finds the delimiter at once, giving "", and the last starts
                // at 3 and returns "b".
                if (i == -1 || i >= to) {
                    String s = text.substring(offset, to);
                    offset = to;
                    return s;
                }
                String s = text.substring(offset, i);
                // offset stays on the delimiter and hasMoreElements stays true, so "a," yields "a"
                // and then "" from offset 2.
                offset = i;
                step = 1;
                return s;
            }
        };
    }

    // String input uses String.indexOf and other sequences use the indexOf below; i++ after each
    // hit resumes one past it so no hit is counted twice. countAll("a,b,c", ',') is 2.
    public static int countAll(CharSequence text, char ch)
    {
        int i = 0;
        int c = 0;
        if (text instanceof String) {
            final String txt = (String) text;
            while ((i = txt.indexOf(ch, i)) != -1) {
                i++;
                c++;
            }
            return c;
        } else {
            while ((i = indexOf(text, ch, i)) != -1) {
                i++;
                c++;
            }
        }
        return c;
    }

    public static int countAll(String text, char ch, int start, int end)
    {
        int i = start;
        int c = 0;
        // Counts only hits at positions in [start, end); the search itself may run past end, but a
        // hit there stops the loop without being counted.
        while ((i = text.indexOf(ch, i)) != -1 && i < end) {
            i++;
            c++;
        }
        return c;
    }

    // Same counting loop, with each char tested by the predicate instead of compared for equality.
    public static int countAll(CharSequence text, CharPredicate ch)
    {
        int i = 0;
        int c = 0;
        while ((i = indexOf(text, ch, i)) != -1) {
            i++;
            c++;
        }
        return c;
    }

    public static int indexOf(CharSequence text, CharPredicate test, int start)
    {
        // A negative start is treated as 0, so the scan never reads a negative index.
        if (start < 0) {
            start = 0;
        }
        final int len = text.length();
        for (int i = start; i < len; i++) {
            final char ch = text.charAt(i);
            if (test.test(ch)) {
                return i;
            }
        }
        return -1;
    }

    // Accepts only ASCII '0' to '9', unlike findFirstDigit.
    public static int indexOfDigit(CharSequence text, int start)
    {
        if (start < 0) {
            start = 0;
        }
        final int len = text.length();
        for (int i = start; i < len; i++) {
            final char ch = text.charAt(i);
            if (ch >= '0' && ch <= '9') {
                return i;
            }
        }
        return -1;
    }

    public static int indexOf(CharSequence text, char c, int start)
    {
        // String input goes to String.indexOf, which also treats a negative start as 0, so both
        // paths agree.
        if (text instanceof String) {
            return ((String) text).indexOf(c, start);
        }
        if (start < 0) {
            start = 0;
        }
        final int len = text.length();
        for (int i = start; i < len; i++) {
            final char ch = text.charAt(i);
            if (ch == c) {
                return i;
            }
        }
        return -1;
    }

    // Searches backwards from the last char of the whole string.
    public static int lastIndexOfAny(String text, char... any)
    {
        return lastIndexOfAny(text, text.length() - 1, any);
    }

    // The chars in any are tried in the order given, and the first one found at or before start
    // wins, so the result is not always the greatest position: in "a.b/c", trying '/' then '.'
    // gives 3, but '.' then '/' gives 1; no chars, or no hit, gives -1.
    public static int lastIndexOfAny(String text, int start, char... any)
    {
        for (char c : any) {
            int i = text.lastIndexOf(c, start);
            if (i >= 0) {
                return i;
            }
        }
        return -1;
    }

    public static int lastIndexOf(CharSequence text, CharPredicate test)
    {
        return lastIndexOf(text, text.length() - 1, test);
    }

    // Scans downward from start; a start of -1, as the overload above passes for empty text, skips
    // the loop and returns -1.
    public static int lastIndexOf(CharSequence text, int start, CharPredicate test)
    {
        for (int i = start; i >= 0; i--) {
            final char ch = text.charAt(i);
            if (test.test(ch)) {
                return i;
            }
        }
        return -1;
    }

    /// Находит первую позицию <xml открывающего тега.
    ///
    /// @return -1 если ничего не найдено
    public static int findFirstXmlTag(CharSequence text)
    {
        // Scans for the first '<'; a '/' or '>' met before any '<' ends the search with -1.
        int len = text.length();
        for (int i = 0; i < len; i++) {
            final char c = text.charAt(i);
            switch (c) {
                case '/':
                case '>':
                    return -1; // это не открывающий тег
                case '<':
                    break;
                default:
                    continue;
            }
            // теперь внимание, проверяем следующую позицию после '<'
            // Если '/' в начале, то это не открывающий тег.
            // Если буква или после '<' текст закончился, возвращается позиция '<'.
            if (++i < len && !Character.isLetter(text.charAt(i))) {
                return -1;
            }
            return i - 1;
        }
        return -1;
    }

    /// Вычленяет заключенный текст между двумя пробельными символами.
    ///
    /// @param text произвольный текст.
    public static BoundedText findSpaceBounds(String text)
    {
        // leftSpaces is the count of leading whitespace reported by CountWhile.isSpace.
        final int leftSpaces = CountWhile.isSpace(text);
        final int length = text.length();
        // For all-space text the right count is set to 0 so the same chars are not counted from
        // both ends; "   " becomes 3 on the left and 0 on the right.
        if (length == leftSpaces) {
            return new BoundedText(text, leftSpaces, 0);
        }
        final int rightSpaces = CountWhile.Rev.isSpace(text);
        return new BoundedText(text, leftSpaces, rightSpaces);
    }

    // Drops matching chars from the start and then from the end; the st < len guard in the second
    // loop keeps an all-matching text from being counted twice, so such text yields "".
    public static String trim(String text, CharPredicate isSpace)
    {
        int st = 0;
        int len = text.length();

        while ((st < len) && isSpace.test(text.charAt(st))) {
            st++;
        }
        while ((st < len) && isSpace.test(text.charAt(len - 1))) {
            len--;
        }
        // When nothing was removed, the input instance itself is returned.
        return st > 0 || len < text.length() ? text.substring(st, len) : text;
    }

    @SuppressWarnings("Duplicates")
    public static String trim(String text, char left, char right)
    {
        // Strips runs of left at the start and runs of right at the end independently, so
        // trim("((a))", '(', ')') gives "a" while trim("(a(", '(', ')') gives "a(".
        int start = 0;
        int len = text.length();

        while (start < len && left == text.charAt(start)) {
            start++;
        }
        while (start < len && right == text.charAt(len - 1)) {
            len--;
        }
        return start > 0 || len < text.length() ? text.substring(start, len) : text;
    }

    // The same char is stripped from both ends.
    public static String trim(String text, char ch)
    {
        return trim(text, ch, ch);
    }

    // Only leading copies of trimChar are removed; trailing ones stay.
    public static String trimLeft(String text, char trimChar)
    {
        int count = 0;
        int len = text.length();

        while (count < len) {
            char c = text.charAt(count);
            if (c != trimChar) {
                break;
            }
            count++;
        }
        return text.substring(count);
    }

    public static String trimLeft(String text, CharPredicate isSpace)
    {
        int count = 0;
        int len = text.length();

        while (count < len) {
            char c = text.charAt(count);
            if (!isSpace.test(c)) {
                break;
            }
            count++;
        }
        // When no leading char matched, the same instance is returned.
        return count == 0 ? text : text.substring(count);
    }

    @SuppressWarnings("Duplicates")
    public static String trimRight(String text, CharPredicate test)
    {
        // len walks down past matching trailing chars; the 0 < len guard stops it at 0 when the
        // whole text matches.
        int len = text.length();
        while ((0 < len) && test.test(text.charAt(len - 1))) {
            len--;
        }
        final int n = text.length() - len;
        if (n > 0) {
            return text.substring(0, len);
        }
        return text;
    }

    @SuppressWarnings("Duplicates")
    public static int trimRight(StringBuilder text, CharPredicate test)
    {
        // Edits the builder in place and returns how many chars were cut, 0 if none; "ab  " with a
        // space test becomes "ab" and returns 2.
        int len = text.length();
        while ((0 < len) && test.test(text.charAt(len - 1))) {
            len--;
        }
        final int n = text.length() - len;
        if (n > 0) {
            text.setLength(len);
        }
        return n;
    }

    @SuppressWarnings("Duplicates")
    public static int trimRight(StringBuffer text, CharPredicate test)
    {
        // Same as the StringBuilder overload, for a StringBuffer.
        int newLen = text.length();
        while ((0 < newLen) && test.test(text.charAt(newLen - 1))) {
            newLen--;
        }
        final int n = text.length() - newLen;
        if (n > 0) {
            text.setLength(newLen);
        }
        return n;
    }

    // Whitespace above U+0020, such as the no-break space U+00A0, is kept, since only chars up to
    // ' ' match.
    public static int trimRight(StringBuilder text)
    {
        // space and control characters are trimmed
        return trimRight(text, c -> c <= ' ');
    }

    public static int trimRight(StringBuffer text)
    {
        // space and control characters are trimmed
        return trimRight(text, c -> c <= ' ');
    }

    // Removes a single trailing copy of suffix; an empty suffix leaves the content unchanged.
    public static String trimSuffix(String str, String suffix)
    {
        if (str.endsWith(suffix)) {
            return str.substring(0, str.length() - suffix.length());
        }
        return str;
    }

    public static String unescape(String str)
    {
        return unescape(str, '\\');
    }

    // Drops each escape char and keeps the char after it as is, so with '\' as escape a\b becomes
    // ab and a\\b becomes a\b; an escape char at the very end is dropped. Text with no escape char
    // is returned as the same instance.
    public static String unescape(String str, char escapeChar)
    {
        final char[] buffer;
        int bufferPos = 0;
        int iEsc, iPrev = 0;
        iEsc = str.indexOf(escapeChar);
        if (iEsc < 0) {
            return str;
        }
        // The output is never longer than str, so a buffer of str.length() chars always suffices.
        buffer = new char[str.length()];
        while (iEsc >= 0) {
            // Copies the plain run before the escape char; iPrev then points at the escaped char
            // so it is copied with the next run.
            str.getChars(iPrev, iEsc, buffer, bufferPos);
            bufferPos += iEsc - iPrev;
            iPrev = iEsc + 1;
            // the escaped char itself is kept, so the search skips it
            iEsc = str.indexOf(escapeChar, iPrev + 1);
        }
        final int strLen = str.length();
        // Copies the tail after the last escape; if the escape char was the last char, iPrev
        // equals strLen and nothing is added.
        if (iPrev < strLen) {
            str.getChars(iPrev, strLen, buffer, bufferPos);
            bufferPos += strLen - iPrev;
        }
        return new String(buffer, 0, bufferPos);
    }

    // Replaces non-overlapping matches from left to right, resuming after each match, so replacing
    // "aa" with "b" in "aaa" gives "ba"; with no match or an empty what str itself is returned.
    public static String replaceAll(String str, String what, String with)
    {
        int iPrev, iNext;
        iNext = str.indexOf(what);
        if (iNext < 0 || what.isEmpty()) {
            return str;
        }
        final int whatLen = what.length();
        final int strLen = str.length();
        iPrev = 0;
        // Initial capacity allows for the input plus one copy of with; the builder grows when more
        // room is needed.
        StringBuilder sb = new StringBuilder(strLen + with.length());
        while (iNext >= 0) {
            sb.append(str, iPrev, iNext);
            sb.append(with);
            iPrev = iNext + whatLen;
            iNext = str.indexOf(what, iPrev);
        }
        if (iPrev < strLen) {
            sb.append(str, iPrev, strLen);
        }
        return sb.toString();
    }

    // Lines are separated by "\r\n" with none after the last one.
    public static StringBuilder linesToBuilder(Enumeration<String> lines)
    {
        final StringBuilder result = new StringBuilder();
        linesToBuilder(result, "\r\n", lines);
        return result;
    }

    public static StringBuilder linesToBuilder(Iterator<String> lines)
    {
        final StringBuilder result = new StringBuilder();
        linesToBuilder(result, "\r\n", lines);
        return result;
    }

    public static int linesToBuilder(StringBuilder result, Iterator<String> lines)
    {
        return linesToBuilder(result, "\r\n", lines);
    }

    public static int linesToBuilder(StringBuilder result, String newLine, Iterator<String> lines)
    {
        return linesToBuilder(result, newLine, En.fromIter(lines));
    }

    // Appends each line followed by newLine and returns how many lines were written; text already
    // in result stays in front of them.
    public static int linesToBuilder(StringBuilder result, String newLine, Enumeration<String> lines)
    {
        int count = 0;
        while (lines.hasMoreElements()) {
            final String nextLine = lines.nextElement();
            result.append(nextLine);
            result.append(newLine);
            count++;
        }
        // remove last endline
        if (count > 0) {
            // Cuts only the final separator, so lines "a" and "b" give "a\r\nb" and an empty
            // enumeration leaves the builder untouched.
            result.setLength(result.length() - newLine.length());
        }
        return count;
    }

    public static boolean isAllTrue(char[] chars, CharPredicate predicate)
    {
        return isAllTrue(chars, 0, chars.length, predicate);
    }

    // An empty range gives true.
    public static boolean isAllTrue(char[] chars, int start, int end, CharPredicate predicate)
    {
        while (start < end) {
            final char c = chars[start++];
            if (!predicate.test(c)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isAllTrue(String str, int start, int end, CharPredicate predicate)
    {
        while (start < end) {
            final char c = str.charAt(start++);
            if (!predicate.test(c)) {
                return false;
            }
        }
        return true;
    }


    // Counts the chars in chars[start, end) for which the predicate holds.
    public static int countTrue(char[] chars, int start, int end, CharPredicate predicate)
    {
        int count = 0;
        while (start < end) {
            final char c = chars[start++];
            if (predicate.test(c)) {
                count++;
            }
        }
        return count;
    }

    // Serves as the default element formatter for the join overloads below, mapping null to "".
    public static String toString(Object o)
    {
        return o != null ? o.toString() : "";
    }

    // A null list gives an empty builder; otherwise the list is wrapped by ReadList.of and joined
    // through the IReadList overload.
    public static <T> StringBuilder join(String delimiter, ILineList<T> elems)
    {
        if (elems == null) {
            return new StringBuilder();
        }
        final IReadList<T> readList = ReadList.of(elems);
        return join(delimiter, readList);
    }

    public static <T> StringBuilder join(String delimiter, List<T> elems)
    {
        if (elems == null) {
            return new StringBuilder();
        }
        final IReadList<T> readList = ReadList.of(elems);
        return join(delimiter, readList);
    }

    public static <T> StringBuilder join(String delimiter, Func1<T, String> toString, ILineList<T> elems)
    {
        if (elems == null) {
            return new StringBuilder();
        }
        return join(delimiter, elems.getEnumeration(), toString);
    }

    @SafeVarargs
    @SuppressWarnings("varargs")
    public static <T> StringBuilder join(String delimiter, Func1<T, String> toString, T... elems)
    {
        if (elems == null) {
            return new StringBuilder();
        }
        return join(delimiter, En.fromArray(elems), toString);
    }

    // Null and empty strings are skipped with no extra delimiter, so join(",", "a", null, "", "b")
    // gives "a,b"; the initial capacity covers the parts but not the delimiters.
    public static StringBuilder join(String delimiter, String... strs)
    {
        if (strs == null) {
            return new StringBuilder();
        }
        final StringBuilder sb = new StringBuilder(getTotalLen(strs));
        // second turns true at the first kept element, so a delimiter goes before every kept
        // element except the first.
        boolean second = false;
        for (String nn : strs) {
            if (nn != null && !nn.isEmpty()) {
                if (second) {
                    sb.append(delimiter);
                } else {
                    second = true;
                }
                sb.append(nn);
            }
        }
        return sb;
    }

    public static StringBuilder join(String delimiter, Object[] elems)
    {
        if (elems == null) {
            return new StringBuilder();
        }
        final List<Object> list = Arrays.asList(elems);
        return join(delimiter, list);
    }

    // The local _En yields first and then each element of others, so the core join treats them as
    // one sequence; a null first is skipped like any other null.
    public static StringBuilder join(String delimiter, Object first, Object... others)
    {
        final StringBuilder sb = new StringBuilder();
        class _En implements Enumeration<Object>
        {
            private int i = 0;
            private boolean begin = true;

            @Override
            public boolean hasMoreElements()
            {
                return begin || i < others.length;
            }

            @Override
            public Object nextElement()
            {
                if (begin) {
                    begin = false;
                    return first;
                }
                return others[i++];
            }
        }
        return join(sb, delimiter, new _En(), Str::toString);
    }

    // A null items gives an empty builder; the enumeration made from the iterator is passed to
    // Close.closeOne in the finally block, whether the join succeeds or throws.
    public static <T> StringBuilder join(String delimiter, Iterable<T> items, Func1<T, String> toString)
    {
        final StringBuilder sb = new StringBuilder();
        if (items == null) {
            return sb;
        }
        // Starts as null so the finally block also runs when items.iterator() throws before any
        // enumeration exists.
        Enumeration<T> elems = null;
        try {
            elems = En.fromIter(items.iterator());
            return join(sb, delimiter, elems, toString);
        } finally {
            Close.closeOne(elems);
        }
    }

    public static <T> StringBuilder join(String delimiter, Iterable<T> items)
    {
        return join(delimiter, items, Str::toString);
    }

    public static <T> StringBuilder join(String delimiter, Iterator<T> elems)
    {
        if (elems == null) {
            return new StringBuilder();
        }
        return join(delimiter, En.fromIter(elems));
    }

    public static <T> StringBuilder join(StringBuilder sb, String delimiter, IReadList<T> elems)
    {
        return join(sb, delimiter, elems.getEnumeration(), Str::toString);
    }

    public static <T> StringBuilder join(StringBuilder sb, String delimiter, Iterator<T> elems)
    {
        return join(sb, delimiter, En.fromIter(elems), Str::toString);
    }

    public static <T> StringBuilder join(String delimiter, IReadList<T> elems)
    {
        StringBuilder sb = new StringBuilder();
        if (elems == null) {
            return sb;
        }
        return join(sb, delimiter, elems.getEnumeration(), Str::toString);
    }

    public static <T> StringBuilder join(String delimiter, Enumeration<T> elems)
    {
        final StringBuilder sb = new StringBuilder();
        return join(sb, delimiter, elems, Str::toString);
    }

    public static <T> StringBuilder join(String delimiter, IReadList<T> elems, Func1<T, String> toString)
    {
        StringBuilder sb = new StringBuilder();
        if (elems == null) {
            return sb;
        }
        return join(sb, delimiter, elems.getEnumeration(), toString);
    }

    public static <T> StringBuilder join(String delimiter, Enumeration<T> elems, Func1<T, String> toString)
    {
        final StringBuilder sb = new StringBuilder();
        return join(sb, delimiter, elems, toString);
    }

    // Core join behind most overloads: null elements, and elements whose text is null or empty,
    // are skipped with no delimiter, so a, null, "" and b joined with "," give "a,b". A null
    // enumeration leaves sb unchanged.
    public static <T> StringBuilder join(
            StringBuilder sb,
            String delimiter, Enumeration<T> elems, Func1<T, String> toString)
    {
        if (elems == null) {
            return sb;
        }
        try {
            boolean second = false;
            while (elems.hasMoreElements()) {
                final T n = elems.nextElement();
                if (n == null) {
                    continue;
                }
                final String nn = toString.apply(n);
                if (nn == null || nn.isEmpty()) {
                    continue;
                }
                if (second) {
                    sb.append(delimiter);
                } else {
                    second = true;
                }
                sb.append(nn);
            }
        } catch (Exception e) {
            throw UncheckedError.wrapError(e);
        }
        return sb;
    }

    public static <T> StringBuilder joinAny(String delimiter, Enumeration<T> elems, Func1<T, String> toString)
    {
        final StringBuilder sb = new StringBuilder();
        //noinspection ConstantConditions
        return (StringBuilder) joinAny(sb, delimiter, elems, "", toString);
    }

    public static <T> Appendable joinAny(Appendable sb,
                                         String delimiter, Enumeration<T> elems, Func1<T, String> toString)
    {
        return joinAny(sb, delimiter, elems, "", toString);
    }

    // Unlike join, every element is written: a null element, or one whose toString result is null,
    // is written as nullStr, so a, null and b with "," and "-" give "a,-,b", and empty strings
    // still get their delimiters.
    public static <T> Appendable joinAny(Appendable sb, String delimiter, Enumeration<T> elems,
                                         String nullStr, Func1<T, String> toString)
    {
        try {
            boolean second = false;
            while (elems.hasMoreElements()) {
                final T n = elems.nextElement();
                String nn = nullStr;
                if (n != null) {
                    nn = toString.apply(n);
                }
                if (nn == null) {
                    nn = nullStr;
                }
                if (second) {
                    sb.append(delimiter);
                } else {
                    second = true;
                }
                sb.append(nn);
            }
        } catch (IOException e) {
            throw UncheckedError.wrapError(e);
        } catch (Exception e) {
            throw UncheckedError.wrapError(e);
        }
        return sb;
    }

    // Each char is narrowed to a byte by keeping its low 8 bits, so 'A' gives 65 and any char
    // above U+00FF loses its high byte.
    public static void copyBytes(char[] src, int srcOff, byte[] dest, int destOff,
                                 int count)
    {
        // Runs exactly count times; a count of 0 or less copies nothing.
        while (--count >= 0) {
            dest[destOff++] = (byte) src[srcOff++];
        }
    }

    public static void copyChars(CharSequence src, int srcOff, char[] dest, int destOff,
                                 int count)
    {
        if (src instanceof String) {
            ((String) src).getChars(srcOff, srcOff + count, dest, destOff);
            return;
        }
        // A one-char subsequence is taken to see whether this sequence type returns String
        // subsequences; if so, the whole range is fetched as one String and bulk-copied, otherwise
        // the chars are copied one at a time.
        final CharSequence cs = src.subSequence(srcOff, srcOff + 1);
        if (cs instanceof String) {
            final String str = (String) src.subSequence(srcOff, srcOff + count);
            str.getChars(0, count, dest, destOff);
        } else {
            while (count-- > 0) {
                final char c = src.charAt(srcOff++);
                dest[destOff++] = c;
            }
        }
    }

    public static boolean isNotAnyUpperCase(CharSequence cs)
    {
        return isNotAnyUpperCase(cs, 0, cs.length());
    }

    // An empty range gives true.
    public static boolean isNotAnyUpperCase(CharSequence cs, int start, int end)
    {
        for (int i = start; i < end; i++) {
            final char ch = cs.charAt(i);
            if (Character.isUpperCase(ch)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isNotAnyLowerCase(CharSequence cs)
    {
        return isNotAnyLowerCase(cs, 0, cs.length());
    }

    public static boolean isNotAnyLowerCase(CharSequence cs, int start, int end)
    {
        for (int i = start; i < end; i++) {
            final char ch = cs.charAt(i);
            if (Character.isLowerCase(ch)) {
                return false;
            }
        }
        return true;
    }

    // Needs at least one char, so an empty range gives false, unlike isNotAnyUpperCase;
    // non-letters such as digits also make it false.
    public static boolean isAllUpperCase(CharSequence cs, int start, int end)
    {
        for (int i = start; i < end; i++) {
            final char ch = cs.charAt(i);
            if (!Character.isUpperCase(ch)) {
                return false;
            }
        }
        return start < end;
    }

    public static boolean isAllLowerCase(CharSequence cs, int start, int end)
    {
        for (int i = start; i < end; i++) {
            final char ch = cs.charAt(i);
            if (!Character.isLowerCase(ch)) {
                return false;
            }
        }
        return start < end;
    }

    // Null or empty text is not all digits; Character.isDigit also accepts non-ASCII decimal
    // digits.
    public static boolean isAllDigit(CharSequence cs)
    {
        if (isEmpty(cs)) {
            return false;
        }
        final int sz = cs.length();
        for (int i = 0; i < sz; i++) {
            if (!Character.isDigit(cs.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    // An index that is negative or past the end returns '\0' instead of throwing.
    public static char charAt(CharSequence text, int i)
    {
        if (i < 0) {
            return '\0';
        }
        if (i >= text.length()) {
            return '\0';
        }
        return text.charAt(i);
    }

    public static char charAt(char[] text, int i)
    {
        if (i < 0) {
            return '\0';
        }
        if (i >= text.length) {
            return '\0';
        }
        return text[i];
    }

    // An empty sequence returns '\0'; the next overload lets the caller choose that fallback.
    public static char firstChar(CharSequence sequence)
    {
        if (sequence.length() == 0) {
            return '\0';
        }
        return sequence.charAt(0);
    }

    public static char firstChar(CharSequence sequence, char defaultValue)
    {
        if (sequence.length() == 0) {
            return defaultValue;
        }
        return sequence.charAt(0);
    }

    // Returns the last char, or defaultValue for an empty sequence.
    public static char lastCharOr(CharSequence sequence, char defaultValue)
    {
        if (sequence.length() == 0) {
            return defaultValue;
        }
        return sequence.charAt(sequence.length() - 1);
    }

    public static char lastChar(CharSequence sequence)
    {
        if (sequence.length() == 0) {
            return '\0';
        }
        return sequence.charAt(sequence.length() - 1);
    }
}
