package com.e1c.core.net;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class RouteMapTest
{
    @Test
    void routesByPathWithWildcardsIgnoringCase()
    {
        RouteMap.Builder<String> b = RouteMap.builder();
        assertNull(b.putPath("api/Users", "users"));
        b.putPath("api/users/?/photo", "photo");
        b.putPath("static/*", "static");
        b.putPath("files/+", "files");
        assertEquals("users", b.putPath("api/users", "users2"));
        assertThrows(IllegalArgumentException.class, () -> b.putPath("a/*/b", "bad"));
        RouteMap<String> map = b.build();

        assertEquals("users2", map.findPath("API/USERS"));
        assertEquals("photo", map.findPath("/api/users/17/photo"));
        assertEquals("static", map.findPath("static/css/site.css"));
        assertEquals("static", map.findPath("static"));
        assertEquals("files", map.findPath(new String[] {"files", "a", "b"}));
        assertNull(map.findPath("files"));
        assertNull(map.findPath("api/users/17"));
        assertNull(map.findPath("other"));

        // a copy is built apart from the map it came from
        RouteMap.Builder<String> copy = map.copy();
        copy.putPath("", "root");
        assertEquals("root", copy.build().findPath("other"));
        assertNull(map.findPath("other"));
    }
}
