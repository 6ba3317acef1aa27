/*
 * Builds message text from a template whose {0}, {1}, ... marks are replaced by the arguments
 * at those indexes; quotes and other text are kept as written, and a mark with no argument stays.
 */
package com.e1c.core.text;

public final class Msg
{
    public static String make(String template, Object... args)
    {
        StringBuilder sb = new StringBuilder(template.length() + 16);
        int len = template.length();
        int i = 0;
        while (i < len)
        {
            char c = template.charAt(i);
            if (c == '{')
            {
                int j = i + 1;
                while (j < len && Character.isDigit(template.charAt(j)))
                    j++;
                if (j > i + 1 && j < len && template.charAt(j) == '}')
                {
                    int n = Integer.parseInt(template.substring(i + 1, j));
                    if (args != null && n < args.length)
                    {
                        sb.append(args[n]);
                        i = j + 1;
                        continue;
                    }
                }
            }
            sb.append(c);
            i++;
        }
        return sb.toString();
    }
}
