/*
 * Writes the current process id as a log item. The id is read through reflection on ProcessHandle,
 * kept as decimal text, and passed through Str.padRight with width 5 on each append.
 */
package com.e1c.core.log;

import com.e1c.base.log.ILogItem;
import com.e1c.core.Lazy;
import com.e1c.core.text.Str;
import com.e1c.meta.Stateless;

import java.io.IOException;
import java.util.logging.LogRecord;

/**
 * Класс вывода идентификатора процесса в лог.
 */
@Stateless
public class PidItem implements ILogItem
{
    // # FIELDS
    //
    public static final PidItem Instance = new PidItem();

    /**
     * Built with Lazy.of around the reflective lookup; a failed lookup produces the text 0.
     */
    public static final Lazy<String> pid = Lazy.of(() ->
    {
        return "" + getCurProcessPid();
    });

    // # METHODS
    //

    /**
     * PID of the current process via reflection on {@code java.lang.ProcessHandle},
     * or 0 if it is not available.
     */
    protected static long getCurProcessPid()
    {
        try
        {
            Class<?> clazz = Class.forName("java.lang.ProcessHandle");
            // current is static, hence the null receiver; pid returns a long that arrives boxed as
            // Long.
            Object curProcess = clazz.getMethod("current").invoke(null);
            return (Long) clazz.getMethod("pid").invoke(curProcess);
        }
        catch (Exception ex)
        {
            // Any failure, such as the class being absent, yields 0.
            return 0;
        }
    }

    @Override
    public void append(Appendable buffer, LogRecord record) throws IOException
    {
        buffer.append( Str.padRight(pid.get(), ' ', 5 ));
    }
}
