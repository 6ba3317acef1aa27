/*
 * A bounded cache that drops its least recently used entries. The lru queries list entries oldest
 * first; the evict methods remove entries, by key or oldest first.
 */
package com.e1c.base.store;

import com.e1c.base.collection.ILineList;
import com.e1c.base.funcs.Predicate;

import java.util.Enumeration;
import java.util.List;

public interface IBaseLruCache<K, V> {
	/** The oldest value, or null when the cache is empty. */
	V lruValue();

	K lruKey();

	ICacheEntry<K, V> lruEntry();

	/** Appends up to count oldest entries to list (a new list when null) and returns it. */
	List<ICacheEntry<K, V>> lruEntries(int count, List<ICacheEntry<K, V>> list);

	ILineList<ICacheEntry<K, V>> lruEntries(int count);

	/** Removes up to count oldest entries, adds them to evicted when not null, returns how many. */
	int evictLruEntries(int count, List<ICacheEntry<K, V>> evicted);

	ILineList<ICacheEntry<K, V>> evictLruEntries(int count);

	/** Of the count oldest entries, removes those the predicate accepts and returns them. */
	ILineList<ICacheEntry<K, V>> evictLruEntriesIf(int count, ILineList<ICacheEntry<K, V>> evicted, Predicate<ICacheEntry<K, V>> evict);

	ILineList<ICacheEntry<K, V>> evictLruEntriesIf(int count, Predicate<ICacheEntry<K, V>> evict);

	boolean contains(K key);

	void evict(K key);

	void evict(Enumeration<K> keys);

	void clear();

	long size();
}
