/*
 * Adapts the ILightLog interface to an ITaskMonitor. Every level method ends in one writeLine call
 * with a message supplier, and no level marker is added, so trace, info, warn and error lines look
 * alike. Supplier overloads pass through unevaluated, string overloads are wrapped in lambdas, and
 * each method returns this for chaining.
 */
package com.e1c.core.log;

import com.e1c.base.concurrent.ITaskMonitor;
import com.e1c.base.log.ILightLog;
import com.e1c.core.text.Str;
import com.e1c.meta.Nullable;

import java.util.Objects;
import java.util.function.Supplier;

public class TaskMonitorLog implements ILightLog
{
    // # FIELDS
    //
    protected ITaskMonitor mon;

    // # CONSTRUCTOR
    //
    public TaskMonitorLog(ITaskMonitor mon)
    {
        // A null monitor fails here with NullPointerException, so the methods never check it.
        this.mon = Objects.requireNonNull(mon);
    }

    // # METHODS

    /**
     * Собирает сообщение из частей.
     *
     * @param items для конкатенации сообщения
     * @return сообщение
     */
    public String buildMsg(Object... items)
    {
        return Str.concat(items);
    }

    @Override
    public ILightLog trace(Supplier<String> msg)
    {
        mon.writeLine(msg);
        return this;
    }

    @Override
    public ILightLog info(Supplier<String> msg)
    {
        mon.writeLine(msg);
        return this;
    }

    @Override
    public ILightLog info(String msg)
    {
        mon.writeLine(() -> msg);
        return this;
    }

    @Override
    public ILightLog warn(Supplier<String> msg)
    {
        mon.writeLine(msg);
        return this;
    }

    @Override
    public ILightLog warn(String msg)
    {
        mon.writeLine(() -> msg);
        return this;
    }

    @Override
    public ILightLog error(Supplier<String> msg)
    {
        mon.writeLine(msg);
        return this;
    }

    @Override
    public ILightLog error(String msg)
    {
        mon.writeLine(() -> msg);
        return this;
    }

    @Override
    public ILightLog error(Throwable er)
    {
        return error(null, er);
    }

    @Override
    public ILightLog error(@Nullable String msg, @Nullable Throwable er)
    {
        // The text is built inside the supplier, so nothing is formatted until the monitor asks
        // for it. Only the throwable's message is used, not its type or stack trace, and a null
        // msg or er leaves that part null.
        mon.writeLine(() ->
        {
            String msgText = (msg != null) ? msg.toString() : null;
            String errMsg = (er != null) ? er.getMessage() : null;
            return buildMsg(msgText, Str.spaceBetween(msgText, errMsg), errMsg);
        });
        return this;
    }

    @Override
    public String getName()
    {
        return mon.toString();
    }

    @Override
    public String toString()
    {
        return mon.toString();
    }
}
