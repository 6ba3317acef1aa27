/*
 * Configures the java.util.logging root logger and its handlers. Loading the class installs the
 * DefaultFormatter supplier on root console output. Console handlers that still use a
 * SimpleFormatter receive it, and a new ConsoleHandler is added only when the root has no console
 * handler at all. The other methods find, add, flush and close handlers by predicate over a
 * logger's own handler array. Failures in predicates or formatter suppliers are wrapped with
 * UncheckedError.wrapError and end the scan, while closeHandlers collects them and reports them
 * after visiting every handler.
 */
package com.e1c.core.log;

import com.e1c.base.exception.AggregateException;
import com.e1c.base.exception.UncheckedError;
import com.e1c.base.funcs.Predicate;
import com.e1c.meta.ReturnNull;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import java.util.logging.ConsoleHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.LogManager;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class LogTools
{
    // # FIELDS
    //
    public static final Logger RootLogger = getLogger();

    // # STATIC
    //
    static
    {
        // Runs once at class load, so the first use of any member sets up console output. After
        // reset() the root has no handlers until setDefaultConsoleHandler is called again.
        setDefaultConsoleHandler();
    }

    // # METHODS

    /**
     * Set formatter for all handlers in the {@link LogTools#RootLogger}
     *
     * @param formatter formatter
     * @return handlers, which formatter changed
     */
    public static Handler[] setFormatter(Supplier<Formatter> formatter)
    {
        // The array is read before the change and returned as is. The always-true predicate gives
        // every root handler a formatter, calling formatter.get() once per handler.
        Handler[] hs = RootLogger.getHandlers();
        setFormatter(hs, formatter, h -> true);
        return hs;
    }

    /**
     * Set formatter only for handlers with default {@link SimpleFormatter}
     *
     * @param formatter formatter
     * @return count of handlers, which formatter changed
     */
    public static int setCustomFormatter(Supplier<Formatter> formatter)
    {
        Handler[] hs = RootLogger.getHandlers();
        // hasSimpleFormatter uses instanceof, so handlers using a SimpleFormatter subclass are
        // changed too, while handlers with any other formatter or none keep what they have.
        return setFormatter(hs, formatter, LogTools::hasSimpleFormatter);
    }

    /**
     * Set formatter for specified handlers. This method filter handlers by condition predicate.
     * If test successful, then current handler has set new formatter.
     *
     * @param formatter formatter
     * @param condition predicate filter
     * @return count changed handlers
     */
    public static int setFormatter(Handler[] handlers, Supplier<Formatter> formatter, Predicate<Handler> condition)
    {
        int count = 0;
        for (Handler h : handlers)
        {
            try
            {
                if(condition.test(h))
                {
                    // The supplier is asked only after the condition holds, so it runs once per
                    // matching handler and never for rejected ones.
                    h.setFormatter(formatter.get());
                    ++count;
                }
            }
            catch (Exception e)
            {
                // A failure stops the loop: handlers earlier in the array keep their new formatter
                // and later ones are left untouched.
                throw UncheckedError.wrapError(e);
            }
        }

        return count;
    }

    /**
     * Return true if current handler use default {@link SimpleFormatter}
     *
     * @param h handler
     * @return true if current handler use default {@link SimpleFormatter}
     */
    public static boolean hasSimpleFormatter(Handler h)
    {
        return h != null && h.getFormatter() instanceof SimpleFormatter;
    }

    /**
     * Return true if current handler is subclass of {@link ConsoleHandler}
     * and has default formatter (default console formatter)
     *
     * @param h handler
     * @return true if current handler is subclass of {@link ConsoleHandler}
     *         and has default formatter (default console formatter)
     * @see #hasSimpleFormatter(Handler)
     */
    public static boolean isConsoleHandlerHasSimpleFormatter(Handler h)
    {
        return (h instanceof ConsoleHandler) && hasSimpleFormatter(h);
    }

    /**
     * A ConsoleHandler with a null formatter also counts as custom here, because instanceof is
     * false for null.
     */
    public static boolean isConsoleHandlerHasCustomFormatter(Handler h)
    {
        return (h instanceof ConsoleHandler) && !hasSimpleFormatter(h);
    }

    /**
     * Set {@link DefaultFormatter} for default console handler
     */
    public static void setDefaultConsoleHandler()
    {
        setConsoleHandler(DefaultFormatter.Instance);
    }

    /**
     * Attempt to return {@link ConsoleHandler} of the {@link LogTools#RootLogger}
     *
     * @return {@link ConsoleHandler} or null
     */
    @ReturnNull
    public static ConsoleHandler findConsoleHandler() { return findConsoleHandler(RootLogger); }

    /**
     * Attempt to return {@link ConsoleHandler} from log.
     *
     * @param log log
     * @return nullable {@link ConsoleHandler}
     */
    @ReturnNull
    public static ConsoleHandler findConsoleHandler(Logger log)
    {
        final Handler[] handlers = log.getHandlers();

        // findHandler returns the first match in array order, or null, so only the first
        // ConsoleHandler is reported. The cast below cannot fail because the predicate admitted
        // only ConsoleHandler instances.
        Handler handler = findHandler(handlers, h -> h instanceof ConsoleHandler);

        if(handler == null) return null;

        return (ConsoleHandler) handler;
    }

    /**
     * Set console handler for default {@link LogTools#RootLogger} with specified console formatter
     *
     * @param factory factory formatter factory
     */
    public static void setConsoleHandler(Supplier<Formatter> factory)
    {
        Handler[] handlers = RootLogger.getHandlers();

        // Step one gives the new formatter to every root console handler still using a
        // SimpleFormatter. With the standard JDK setup the root holds one such ConsoleHandler, so
        // nReplaced is 1 and the method returns here.
        int nReplaced = setFormatter(handlers, factory, LogTools::isConsoleHandlerHasSimpleFormatter);

        if(nReplaced > 0)
        {
            // Console handlers replaced
            return;
        }

        // Step two leaves a console handler that already has another formatter as it is. No second
        // console is added and the given factory is not applied.
        Handler customConsole = findHandler(handlers, LogTools::isConsoleHandlerHasCustomFormatter);

        if(customConsole != null)
        {
            // user have custom consoles
            return;
        }

        // Step three runs only when the root has no console handler at all. The formatter is set
        // before the handler is attached, so a failing supplier leaves the root logger unchanged.
        ConsoleHandler newConsole = new ConsoleHandler();
        try
        {
            newConsole.setFormatter(factory.get());
        }
        catch (Exception e)
        {
            throw UncheckedError.wrapError(e);
        }

        RootLogger.addHandler(newConsole);
    }

    public static void reset()
    {
        LogManager manager = LogManager.getLogManager();
        // LogManager.reset removes and closes the handlers of every logger, including the console
        // handler set up at class load.
        manager.reset();
    }

    public static Logger getLogger(final Class<?> c)
    {
        return getLogger(c.getSimpleName());
    }

    public static Logger getLogger(final String name)
    {
        return Logger.getLogger(name);
    }

    public static Logger getLogger()
    {
        return getLogger("");
    }

    /**
     * Find handler, which is matched to test
     *
     * @param test handler test
     * @return handler or null
     */
    public static Handler findHandler(Handler[] handlers, Predicate<Handler> test)
    {
        if(handlers == null) return null;

        for (Handler h : handlers)
        {
            try
            {
                // Handlers are tested in array order and the first one accepted is returned; a
                // predicate failure is wrapped and ends the search.
                if(!test.test(h))
                {
                    continue;
                }

                return h;
            }
            catch (Exception e)
            {
                throw UncheckedError.wrapError(e);
            }
        }

        return null;
    }

    /**
     * Add handler if absent (does not exists with type)
     *
     * @param log log
     * @param type hadler type
     * @param handler handler supplier
     * @return null if handler exists. Otherwise new handler
     */
    @ReturnNull
    public static Handler addHandlerIfAbsent(Logger log, Class<? extends Handler> type, Supplier<Handler> handler)
    {
        // type::isInstance also matches subclasses, so a handler of that type or any subtype
        // counts as present and the supplier is not called.
        Handler found = findHandler(log.getHandlers(), type::isInstance);

        if(found == null)
        {
            Handler h = handler.get();
            log.addHandler(h);
            return h;
        }


        return null;
    }

    public static void flushHandlers(Logger log)
    {
        // A null logger is ignored. An exception from a handler's flush is not caught and stops
        // the remaining flushes.
        if(log == null) return;

        Handler[] hh = log.getHandlers();
        for (Handler h : hh)
        {
            h.flush();
        }
    }

    public static int closeConsoleHandlers() { return closeConsoleHandlers(RootLogger); }

    /**
     * Close {@link ConsoleHandler} handlers of the log
     *
     * @param log log
     * @return count closed handlers
     */
    public static int closeConsoleHandlers(Logger log)
    {
        return closeHandlers(log, (h) -> h instanceof ConsoleHandler);
    }

    /**
     * Remove, close and release specified handlers of the log.
     *
     * @param log log
     * @param select if handler needs to close, then return true
     * @return count closed handlers
     * @throws AggregateException has exceptions, which throws when closing
     */
    public static int closeHandlers(Logger log, Predicate<Handler> select)
    {
        if(log == null) return 0;

        Handler[] hh = log.getHandlers();
        int count = 0;
        List<Exception> ex = new ArrayList<>();

        for (Handler h : hh)
        {
            try
            {
                if(select.test(h))
                {
                    // Each chosen handler is removed before flush and close, so the logger stops
                    // passing it records while it shuts down. count rises only after close
                    // returns, so a handler that fails in flush or close may be removed but not
                    // counted.
                    log.removeHandler(h);
                    h.flush();
                    h.close();
                    ++count;
                }
            }
            catch (Exception e)
            {
                // Failures are collected instead of thrown, so one broken handler does not keep
                // the rest from being closed. They go to AggregateException.tryThrowGroup after
                // the loop.
                ex.add(e);
            }
        }

        AggregateException.tryThrowGroup(ex);

        return count;
    }
}
