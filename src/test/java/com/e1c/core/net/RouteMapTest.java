/*
 * Tests the route map built from path patterns. Matching ignores case and leading slashes, and "?"
 * stands for one segment, "*" for any trailing segments including none, and "+" for one or more. A
 * built map keeps its routes after its copy is changed. Parallel puts into one builder must keep
 * every route.
 */
package com.e1c.core.net;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import java.util.concurrent.CountDownLatch;

import static org.junit.jupiter.api.Assertions.*;

class RouteMapTest
{
    @Test
    void routesByPathWithWildcardsIgnoringCase()
    {
        RouteMap.Builder<String> b = RouteMap.builder();
        // putPath returns the value it replaces, or null when the path is new.
        assertNull(b.putPath("api/Users", "users"));
        b.putPath("api/users/?/photo", "photo");
        b.putPath("static/*", "static");
        // "+" needs at least one further segment, so "files" alone finds nothing.
        b.putPath("files/+", "files");
        // Paths are compared ignoring case, so this replaces the "api/Users" route and returns its
        // old value.
        assertEquals("users", b.putPath("api/users", "users2"));
        // "*" is refused anywhere but at the end of a pattern.
        assertThrows(IllegalArgumentException.class, () -> b.putPath("a/*/b", "bad"));
        RouteMap<String> map = b.build();

        assertEquals("users2", map.findPath("API/USERS"));
        // A leading slash is ignored, and 17 fills the "?" segment.
        assertEquals("photo", map.findPath("/api/users/17/photo"));
        assertEquals("static", map.findPath("static/css/site.css"));
        // "*" also matches when there are no further segments.
        assertEquals("static", map.findPath("static"));
        assertEquals("files", map.findPath(new String[] {"files", "a", "b"}));
        assertNull(map.findPath("files"));
        assertNull(map.findPath("api/users/17"));
        assertNull(map.findPath("other"));

        // a copy is built apart from the map it came from
        RouteMap.Builder<String> copy = map.copy();
        // The empty path added to the copy answers "other", which no other route matches, while
        // the original map still finds nothing.
        copy.putPath("", "root");
        assertEquals("root", copy.build().findPath("other"));
        assertNull(map.findPath("other"));
    }

    @Test
    @Timeout(20)
    void parallelPutsOnOneBuilderKeepEveryRoute() throws Exception
    {
        // Twenty rounds of two threads, each adding 500 routes to one builder after a shared
        // latch, check that all 1000 routes survive the races.
        for (int round = 0; round < 20; round++)
        {
            RouteMap.Builder<String> b = RouteMap.builder();
            CountDownLatch go = new CountDownLatch(1);
            Thread[] threads = new Thread[2];
            for (int t = 0; t < threads.length; t++)
            {
                String prefix = "t" + t + "n";
                threads[t] = new Thread(() ->
                {
                    try { go.await(); } catch (InterruptedException e) { return; }
                    for (int i = 0; i < 500; i++)
                        b.putPath("api/" + prefix + i, prefix + i);
                });
                threads[t].start();
            }
            go.countDown();
            for (Thread t : threads)
                t.join();

            RouteMap<String> map = b.build();
            for (int t = 0; t < threads.length; t++)
                for (int i = 0; i < 500; i++)
                    assertEquals("t" + t + "n" + i, map.findPath("api/t" + t + "n" + i));
        }
    }
}
