/*
 * Checks Parser's typed parsing with defaults, ScriptParsers' reading of a function call and its
 * arguments, and Invoker, which calls public methods by name. Invoker converts string arguments
 * with the registered converters.
 */
package com.e1c.core.text.parsers;

import com.e1c.base.text.parsers.ParsedFunc;
import com.e1c.core.convert.ConvertStringToBoolean;
import com.e1c.core.convert.ConvertStringToInteger;
import com.e1c.core.convert.DirectConvertContainer;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class ParsersTest
{
    enum Color { Red, Green }

    /**
     * Light's toString differs from its name, which shows that matching goes by name.
     */
    enum Shade { Light { @Override public String toString() { return "light"; } }, Dark }

    @Test
    void parsesTypedValuesWithDefaults()
    {
        // The 0x prefix is read as hex, so 1F gives 31.
        assertEquals(31, Parser.of(7).tryParse("0x1F"));
        assertEquals(7, Parser.of(7).tryParse("12z"));
        // A negative number is not accepted here, and the default 7 comes back.
        assertEquals(7, Parser.of(7).tryParse("-5"));
        // A value too large for a long falls back to the default.
        assertEquals(3L, Parser.of(3L).tryParse("99999999999999999999"));
        // TRUE matches regardless of case, and "0" reads as false.
        assertEquals(true, Parser.of(false).tryParse("TRUE"));
        assertEquals(false, Parser.of(true).tryParse("0"));
        // Used directly, the parser has no default and returns null for unknown text.
        assertNull(Parser.BooleanParser.tryParse("yes"));
        assertEquals('x', Parser.of('x').tryParse("ab"));
        assertEquals(Color.Green, Parser.of(Color.Red).tryParse("Green"));
        // Enum names match case-sensitively, so green and dark both fall back to the default.
        assertEquals(Color.Red, Parser.of(Color.Red).tryParse("green"));
        assertEquals(Shade.Dark, Parser.of(Shade.Light).tryParse("Dark"));
        assertEquals(Shade.Light, Parser.of(Shade.Light).tryParse("dark"));
    }

    @Test
    void parsesFunctionCalls()
    {
        // Parsing starts at index 4, on foo. A space before the bracket is allowed, arguments are
        // trimmed, quotes are kept, a nested call stays one argument, and the trailing comma adds
        // an empty argument.
        ParsedFunc call = ScriptParsers.parseFuncCall("x = foo (a, \"b\", g(c, d) ,) ;", 4);
        assertEquals("foo", call.value.funcName);
        assertEquals(List.of("a", "\"b\"", "g(c, d)", ""), call.value.funcArgs);
        // 27 is just past the closing bracket at index 26.
        assertEquals(27, call.end);
        assertTrue(ScriptParsers.parseFuncCall("foo(a, (b)", 0).isEmpty());
        // A name that starts with a digit is not a function call.
        assertTrue(ScriptParsers.parseFuncCall("2x(a)", 0).isEmpty());
        assertEquals(List.of(), ScriptParsers.parseArgs("()").value);
    }

    public static class Calc
    {
        public int add(int a) { return a; }
        public int add(int a, int b) { return a + b; }
        public String flag(Boolean on) { return on ? "on" : "off"; }
        public int fail(int a) { throw new IllegalStateException("bad " + a); }
    }

    @Test
    void invokesMethodsByName()
    {
        DirectConvertContainer converters = new DirectConvertContainer()
            .register(ConvertStringToInteger.Instance).register(ConvertStringToBoolean.Instance);
        // The overloads of add are chosen by argument count, and each string is converted to the
        // parameter type.
        Invoker invoker = new Invoker(converters, new Calc());
        assertEquals(5, invoker.invoke("add", "2", "3"));
        assertEquals(4, invoker.invoke("add", "4"));
        assertEquals("on", invoker.invoke("flag", "1"));
        // "two" cannot be converted to int, so the result is null.
        assertNull(invoker.invoke("add", "two"));
        assertThrows(IllegalArgumentException.class, () -> invoker.invoke("missing"));
        // The method's own exception reaches the caller unwrapped.
        assertEquals("bad 1", assertThrows(IllegalStateException.class, () -> invoker.invoke("fail", "1")).getMessage());
    }
}
