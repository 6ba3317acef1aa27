/*
 * An unchangeable key and value pair; it is also a Map.Entry (setValue is not supported) and
 * compares as one.
 */
package com.e1c.base;

import java.util.Map;
import java.util.Objects;

public final class KeyValue<K, V> implements IKeyValue<K, V>, Map.Entry<K, V> {
	public final K key;
	public final V value;

	public KeyValue(K key, V value) {
		this.key = key;
		this.value = value;
	}

	public static <K, V> KeyValue<K, V> of(K key, V value) {
		return new KeyValue<>(key, value);
	}

	/** Copies the key and value of a map entry. */
	public static <K, V> KeyValue<K, V> of(Map.Entry<? extends K, ? extends V> entry) {
		return new KeyValue<>(entry.getKey(), entry.getValue());
	}

	@Override
	public K getKey() {
		return key;
	}

	@Override
	public V getValue() {
		return value;
	}

	@Override
	public V setValue(V value) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Map.Entry))
			return false;
		Map.Entry<?, ?> e = (Map.Entry<?, ?>) o;
		return Objects.equals(key, e.getKey()) && Objects.equals(value, e.getValue());
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(key) ^ Objects.hashCode(value);
	}

	@Override
	public String toString() {
		return key + "=" + value;
	}
}
