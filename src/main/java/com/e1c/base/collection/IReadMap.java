/*
 * A read-only map.
 */
package com.e1c.base.collection;

public interface IReadMap<K, V> extends ISimpleMap<K, V>, IKnownSize {
	IReadSet<K> keySet();
}
