/*
 * Parsing of integer text. A number may carry a sign and a radix prefix as in Integer.decode:
 * 0x, 0X or # for hex and a leading 0 for octal; anything else is decimal. Bad text raises
 * NumberFormatException.
 */
package com.e1c.core.math;

public final class Nums
{
    private Nums()
    { }

    /**
     * Reads the sign and radix prefix; the digits themselves are checked by whoever parses them,
     * but there must be at least one and no second sign.
     */
    public static IntStr parseIntPrefix(String str) throws NumberFormatException
    {
        int len = str.length();
        int i = 0;
        boolean negative = false;
        if (len > 0 && (str.charAt(0) == '-' || str.charAt(0) == '+'))
        {
            negative = str.charAt(0) == '-';
            i = 1;
        }
        int radix = 10;
        if (str.startsWith("0x", i) || str.startsWith("0X", i))
        {
            radix = 16;
            i += 2;
        }
        else if (str.startsWith("#", i))
        {
            radix = 16;
            i += 1;
        }
        else if (str.startsWith("0", i) && len > i + 1)
        {
            radix = 8;
            i += 1;
        }
        if (i >= len)
        {
            throw new NumberFormatException("No digits in \"" + str + "\"");
        }
        char c = str.charAt(i);
        if (c == '-' || c == '+')
        {
            throw new NumberFormatException("Sign character in wrong position in \"" + str + "\"");
        }
        return new IntStr(str, negative, radix, i);
    }

    public static int decodeInt(String str) throws NumberFormatException
    {
        IntStr n = parseIntPrefix(str);
        // The sign goes back in front of the digits so that MIN_VALUE parses without overflow.
        return Integer.parseInt(n.negative ? "-" + n.extractDigits() : n.extractDigits(), n.radix);
    }

    public static long decodeLong(String str) throws NumberFormatException
    {
        IntStr n = parseIntPrefix(str);
        return Long.parseLong(n.negative ? "-" + n.extractDigits() : n.extractDigits(), n.radix);
    }

    /**
     * Drops a fraction made only of zeros, so "12.00" and "12." give "12"; other text is returned
     * as it is.
     */
    public static String removeZeroFraction(String str)
    {
        int dot = str.indexOf('.');
        if (dot < 0)
        {
            return str;
        }
        for (int i = dot + 1; i < str.length(); i++)
        {
            if (str.charAt(i) != '0')
            {
                return str;
            }
        }
        return str.substring(0, dot);
    }
}
