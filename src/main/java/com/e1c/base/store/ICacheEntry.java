/*
 * One entry of a cache: its key and the value held for it (null while not loaded).
 */
package com.e1c.base.store;

import com.e1c.base.IKeyValue;

public interface ICacheEntry<K, V> extends IKeyValue<K, V> {
}
