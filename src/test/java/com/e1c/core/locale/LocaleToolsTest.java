/*
 * Checks that locale codes are parsed into Locale objects, and that the locale set for a thread is
 * seen only by that thread.
 */
package com.e1c.core.locale;

import org.junit.jupiter.api.Test;

import java.util.Locale;

import static org.junit.jupiter.api.Assertions.*;

class LocaleToolsTest
{
    @Test
    void localesFromCodesPerThread() throws Exception
    {
        assertEquals(new Locale("uk", "UA"), LocaleTools.findLocale("uk_UA"));
        assertEquals(new Locale("de"), LocaleTools.findLocale("de"));
        // A double underscore means an empty country followed by the variant X.
        assertEquals(new Locale("uk", "", "X"), LocaleTools.findLocale("uk__X"));
        assertEquals(Locale.ROOT, LocaleTools.findLocale(""));
        assertNull(LocaleTools.findLocale(null));

        LocaleTools.setThreadLocale(Locale.FRENCH);
        Locale[] other = new Locale[1];
        Thread t = new Thread(() -> other[0] = LocaleTools.getThreadLocale());
        t.start();
        t.join(5000);
        assertEquals(Locale.FRENCH, LocaleTools.getThreadLocale());
        // Another thread does not see the locale set on the test thread.
        assertNull(other[0]);
        LocaleTools.removeThreadLocale();
    }
}
