/*
 * Renders a template's ${...} placeholders from a map. A value can be plain data, a nested map
 * reached through dotted names, a nested template, a function applied to an argument, or a
 * sub-renderer that writes to the output itself.
 */
package com.e1c.core.text.template;

import org.junit.jupiter.api.Test;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import static org.junit.jupiter.api.Assertions.*;

class TextRendererTest
{
    @Test
    void fillsPlaceholdersFromMap()
    {
        Map<String, Object> vars = new HashMap<>();
        vars.put("name", "Ann");
        vars.put("user", Map.of("age", 42));
        // The key itself contains a dot, so a.b.c finds this map and then c inside it.
        vars.put("a.b", Map.of("c", "flat"));
        // A template value is rendered as well, so its own ${name} is filled in.
        vars.put("greet", (ITpl) () -> "Hi ${name}");
        vars.put("up", (Function<String, String>) String::toUpperCase);
        vars.put("sub", (ISubRenderer) (r, v, out) -> out.append("<").append((String) v.get("name")).append(">"));
        StringBuilder out = new StringBuilder();
        int count = new TextRenderer().render(vars,
            () -> "${greet}, ${user.age} ${a.b.c} ${up x} ${sub}; ${unknown}|${user.none}|", out);
        // Unknown names, including a missing field of a known map, render as nothing.
        assertEquals("Hi Ann, 42 flat X <Ann>; ||", out.toString());
        // The count equals the seven placeholders in the outer template.
        assertEquals(7, count);
        assertEquals("no placeholders", new TextRenderer().render(vars, () -> "no placeholders").toString());
    }
}
