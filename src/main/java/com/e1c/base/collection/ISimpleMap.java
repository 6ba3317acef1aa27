/*
 * A map that can only be read by key and walked.
 */
package com.e1c.base.collection;

import java.util.function.BiConsumer;

public interface ISimpleMap<K, V> {
	V get(K k);

	void forEach(BiConsumer<K, V> next);
}
