/*
 * Reads a test resource by a name relative to a class, by an absolute name and through a class
 * loader. Missing resources give empty results or an exception, depending on the method.
 */
package com.e1c.core.resources;

import com.e1c.base.exception.ResourceNotFoundException;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class ResourcesTest {
    @Test
    void readsResources() throws IOException {
        // The short name is resolved inside the test class's package.
        assertEquals("alpha\nbeta\n", Resources.getText(ResourcesTest.class, "names.txt"));
        assertEquals(List.of("alpha", "beta"), Resources.findNames("com/e1c/core/resources/names.txt"));
        try (InputStream s = Resources.openResource(ResourcesTest.class, "names.txt")) {
            // The eleven bytes are alpha (5), beta (4) and two newlines.
            assertEquals(11, s.readAllBytes().length);
        }
        // For a missing resource getText returns an empty string and findNames an empty list,
        // while openResource throws.
        assertEquals("", Resources.getText("no/such.txt"));
        assertTrue(Resources.findNames(getClass().getClassLoader(), "no/such.txt").isEmpty());
        assertThrows(ResourceNotFoundException.class, () -> Resources.openResource("no/such.txt"));
        // An array class resolves against its component type's package, here java/lang for String.
        assertEquals("java/lang/a.txt", Resources.resolveName(String[][].class, "a.txt"));
        // A leading slash makes the name absolute, and the slash is dropped.
        assertEquals("x/a.txt", Resources.resolveName(String.class, "/x/a.txt"));
    }
}
