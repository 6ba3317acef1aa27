/*
 * Checks the error helpers on three kinds of input. The first is a chain in which an IOException
 * is wrapped in an Exception and then in an unchecked wrapper. The second is an aggregate of two
 * IOExceptions, and the third is a parse error whose source is narrowed to a smaller scope.
 */
package com.e1c.core.exception;

import com.e1c.base.exception.AggregateException;
import com.e1c.base.exception.ParseException;
import com.e1c.base.exception.UncheckedError;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.*;

class ErrorToolsTest
{
    @Test
    void chainsAsTextAndGroups()
    {
        IOException root = new IOException("disk");
        RuntimeException top = UncheckedError.wrapError(new Exception("load failed", root));
        String text = ErrorTools.makeDetailedText(top);
        assertTrue(text.contains("load failed") && text.contains("Cause: ") && text.contains("disk"), text);
        // The expected text names the inner Exception and its message, not the unchecked wrapper
        // around it.
        assertEquals("Exception: load failed", ErrorTools.firstTypeAndMessage(top));
        assertTrue(ErrorTools.hasCauseOfType(top, IOException.class));
        assertSame(root, ErrorTools.getRootCause(top));
        // The short text leaves the cause chain out, while the detailed text above includes it.
        assertFalse(ErrorTools.makeShortText(top).contains("Cause: "));

        AggregateException group = new AggregateException(Arrays.asList(new IOException("a"), new IOException("b")));
        assertTrue(ErrorTools.isAllInstanceOfType(group, IOException.class));
        assertFalse(ErrorTools.isAllInstanceOfAny(group, IllegalStateException.class));

        RuntimeException marked = LoggedException.set(new RuntimeException("x"));
        assertTrue(LoggedException.has(marked));
    }

    @Test
    void parseErrorRelocatedToScope()
    {
        ParseException pe = new ParseException("bad");
        pe.setSource("first\nx = 1 + ;");
        pe.setFragment(";");
        pe.setLineNumber(2);
        pe.setPositionInLine(8);
        assertTrue(new ParseErrorLocator().relocateToScope(pe, "1 + ;"));
        assertEquals("1 + ;", pe.getSource().toString());
        assertEquals(1, pe.getLineNumber());
        assertEquals(4, pe.getPositionInLine());

        // A scope that does not contain the source text gives false.
        assertFalse(new ParseErrorLocator().relocateToScope(pe, "absent"));
    }
}
