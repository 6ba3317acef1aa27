/*
 * Wraps a java.util.Map behind IReadMap, passing lookups, iteration and size straight to the held
 * map. Values and entries come out as Enumerations that carry the map size as known size: values
 * through a NullEnumerationProps subclass given to En.fromIter, entries through a local
 * enumeration that turns each Map.Entry into a key-value object. Equality and hash code follow the
 * wrapped map.
 */
package com.e1c.core.collection;

import com.e1c.base.IKeyValue;
import com.e1c.base.KeyValue;
import com.e1c.base.collection.IKnownSize;
import com.e1c.base.collection.IReadMap;
import com.e1c.base.collection.IReadSet;
import com.e1c.base.exception.UncheckedError;
import com.e1c.base.funcs.Act2;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.function.BiConsumer;

@SuppressWarnings("rawtypes")
public class ReadMap<K, V> implements IReadMap<K, V> {
	
    /**
     * Shared raw instance returned by empty() for any key and value types.
     */
    final static ReadMap EMPTY = new ReadMap(Collections.emptyMap());
	protected final Map<K, V> map;
	
	public ReadMap(Map<K, V> map) {
		if (map == null) {
			map = Collections.emptyMap();
		}
		this.map = map;
	}
	
	/**
	 * Returns the held map itself, so changes made through it show in this wrapper.
	 */
	public final Map<K, V> innerMap() {
		return map;
	}
	
	public static <K, V> ReadMap<K, V> empty() {
		return EMPTY;
	}
	
	public static <K, V> ReadMap<K, V> of(Map<K,V> map) {
		if (map == null)
			return empty();
		return new ReadMap<>(map);
	}
	
	public final V get(K k) {
		return map.get(k);
	}
	
	public final void forAll(Act2<K, V> next) {
		for (Map.Entry<K, V> kv : map.entrySet()) {
			try {
				next.accept(kv.getKey(), kv.getValue());
			} catch (Exception e) {
				throw UncheckedError.wrapError(e);
			}
		}
	}
	
	public final void forEach(BiConsumer<K, V> next) {
		map.forEach(next);
	}
	
	@Override
	public final int knownSize() {
		return map.size();
	}
    
	public final long knownSizeLong() {
		return map.size();
	}
	
	@Override
	public IReadSet<K> keySet() {
		return new ReadSet<>(map.keySet());
	}
	
	public final Enumeration<V> values() {
		
		// Starts from properties that report nothing and overrides only the known size, read from
		// the map at each call.
		class Props extends NullEnumerationProps<V> implements IKnownSize {
			@Override
			public IKnownSize asKnownSize() {
				return this;
			}
			@Override
			public int knownSize() {
				return ReadMap.this.map.size();
			}
			@Override
			public long knownSizeLong() {
				return ReadMap.this.map.size();
			}
		}
		
		return En.fromIter(map.values().iterator(), new Props());
	}
	
	/**
	 * A null target is returned and nothing is copied; target entries with equal keys are
	 * overwritten.
	 */
	public final Map<K, V> copyTo(Map<K, V> to) {
		if (to != null)
			map.forEach(to::put);
		return to;
	}

	
	public final boolean isEmpty() {
		return map.isEmpty();
	}
	
	public final Enumeration<IKeyValue<K, V>> getEnumeration() {
		
		final class _En implements Enumeration<IKeyValue<K, V>>, IKnownSize {
			
			Iterator<Map.Entry<K, V>> iter;

			_En(Map<K, V> map) {
				this.iter = map.entrySet().iterator();
			}

			@Override
			public final boolean hasMoreElements() {
				return iter.hasNext();
			}

			@Override
			public final IKeyValue<K, V> nextElement() {
				return KeyValue.of(iter.next());
			}

			@Override
			public final int knownSize() {
				return ReadMap.this.map.size();
			}

			@Override
			public final long knownSizeLong() {
				return ReadMap.this.map.size();
			}
			
		}
		
		return new _En(this.map);
		
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
	    // Only the exact same class compares equal, so a subclass instance never equals a plain
	    // ReadMap.
	    if (o == null || getClass() != o.getClass()) return false;
	    ReadMap<?, ?> readMap = (ReadMap<?, ?>) o;
	    return map.equals(readMap.map);
	}
	
	@Override
	public int hashCode() {
		return map.hashCode();
	}
	
}
