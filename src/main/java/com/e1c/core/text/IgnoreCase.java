/*
 * Case-insensitive searches and prefix tests on strings.
 */
package com.e1c.core.text;

public final class IgnoreCase {
    private IgnoreCase() {}

    /** The first position from fromIndex on where search occurs ignoring case, or -1. */
    public static int indexOf(String str, String search, int fromIndex) {
        int last = str.length() - search.length();
        for (int i = Math.max(fromIndex, 0); i <= last; i++) {
            if (str.regionMatches(true, i, search, 0, search.length()))
                return i;
        }
        return -1;
    }

    /** Whether str at offset starts with len chars of prefix from prefixOffset, ignoring case. */
    public static boolean startsWith(String str, int offset, String prefix, int prefixOffset, int len) {
        return str.regionMatches(true, offset, prefix, prefixOffset, len);
    }
}
