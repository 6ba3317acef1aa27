/*
 * A key with the value held for it.
 */
package com.e1c.base;

public interface IKeyValue<K, V> extends IKey<K> {
	V getValue();
}
