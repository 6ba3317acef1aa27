/*
 * Integer text taken apart: the sign, the radix named by its prefix, and where the digits lie in
 * the source text.
 */
package com.e1c.core.math;

public final class IntStr
{
    public final String text;
    public final boolean negative;
    public final int radix;
    /** Index of the first digit in text, after any sign and radix prefix. */
    public final int digitsStart;

    public IntStr(String text, boolean negative, int radix, int digitsStart)
    {
        this.text = text;
        this.negative = negative;
        this.radix = radix;
        this.digitsStart = digitsStart;
    }

    /**
     * The digits alone, without sign or prefix, e.g. "ff" for "-0xff".
     */
    public String extractDigits()
    {
        return text.substring(digitsStart);
    }
}
