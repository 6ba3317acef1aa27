/*
 * Counts the chars of a text, from a position on, for as long as they pass a test. Rev counts
 * backwards from a position.
 */
package com.e1c.core.text;

import com.e1c.base.text.CharPredicate;

public final class CountWhile {
    private CountWhile() {}

    /** Counts the chars in [start, end) that pass the predicate, stopping at the first that fails. */
    public static int isTrue(CharSequence text, int start, int end, CharPredicate predicate) {
        int i = start;
        while (i < end && predicate.test(text.charAt(i)))
            i++;
        return i - start;
    }

    public static int isTrue(CharSequence text, int start, CharPredicate predicate) {
        return isTrue(text, start, text.length(), predicate);
    }

    public static int isTrue(CharSequence text, CharPredicate predicate) {
        return isTrue(text, 0, text.length(), predicate);
    }

    public static int isSpace(CharSequence text, int start, int end) {
        return isTrue(text, start, end, Character::isWhitespace);
    }

    public static int isSpace(CharSequence text, int start) {
        return isSpace(text, start, text.length());
    }

    public static int isSpace(CharSequence text) {
        return isSpace(text, 0, text.length());
    }

    public static final class Rev {
        private Rev() {}

        /** Counts at most maxCount chars that pass the predicate, from last down towards 0. */
        public static int isTrue(CharSequence text, int last, int maxCount, CharPredicate predicate) {
            int n = 0;
            while (n < maxCount && last - n >= 0 && predicate.test(text.charAt(last - n)))
                n++;
            return n;
        }

        public static int isSpace(CharSequence text, int last, int maxCount) {
            return isTrue(text, last, maxCount, Character::isWhitespace);
        }

        public static int isSpace(CharSequence text) {
            return isSpace(text, text.length() - 1, text.length());
        }
    }
}
