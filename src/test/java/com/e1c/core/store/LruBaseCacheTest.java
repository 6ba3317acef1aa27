package com.e1c.core.store;

import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class LruBaseCacheTest
{
    @Test
    void loadsOnMissEvictsLeastRecentlyUsedAndRecyclesReusedEntries()
    {
        // 16 entries: 12 in the main map and 4 in the recycle map for entries reused at least once
        LruBaseCache<String, String> cache = new LruBaseCache<String, String>(16, 0.25f, 1) { };
        List<String> loaded = new ArrayList<>();
        for (int i = 0; i < 12; i++)
            cache.computeIfAbsent("k" + i, k -> { loaded.add(k); return k.toUpperCase(); });
        assertEquals("K0", cache.computeIfAbsent("k0", k -> { loaded.add(k); return "again"; }));
        assertEquals(12, loaded.size());
        assertEquals("k1", cache.lruKey());

        // new keys push the unused entries out; the reused k0 moves to the recycle map
        for (int i = 12; i < 24; i++)
            cache.computeIfAbsent("k" + i, String::toUpperCase);
        assertFalse(cache.contains("k1"));
        assertEquals(13, cache.size());
        assertEquals("k0", cache.lruKey());
        assertEquals("K0", cache.computeIfAbsent("k0", k -> "reloaded"));
        // back in the full main map, k0 pushes out the oldest unused entry
        assertFalse(cache.contains("k12"));
        assertEquals("k13", cache.lruKey());

        List<String> evicted = new ArrayList<>();
        cache.evictLruEntries(2).forEach(e -> evicted.add(e.getKey()));
        assertEquals(List.of("k13", "k14"), evicted);
        assertEquals(10, cache.size());
        assertEquals(2, cache.reuseCount());
        assertEquals(26, cache.totalCount());

        // a failed load leaves the entry empty, so the next call loads again
        assertThrows(RuntimeException.class, () -> cache.computeIfAbsent("x", k -> { throw new IOException(); }));
        assertEquals("X", cache.computeIfAbsent("x", String::toUpperCase));
        assertThrows(IllegalArgumentException.class, () -> new LruBaseCache<String, String>(8, 0.25f, 1) { });
    }
}
