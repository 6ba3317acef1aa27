/*
 * Map helpers: finding the entries of a right-hand map that are new or changed compared with a
 * left-hand map, and emptying a map while collecting what was removed. The diff methods read their
 * inputs and return a new HashMap.
 */
package com.e1c.core.collection;

import com.e1c.base.KeyValue;
import com.e1c.base.collection.ISimpleMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiPredicate;

public class MapTools {

	/**
	 * Возвращает правые значения, раника с левыми.
	 */
	public static <K, V> Map<K, V> diffRight(Map<K, V> left, Map<K, V> right) {
		return diffRight(left, right, Objects::equals);
	}
	
	/**
	 * Возвращает правые значения, раника с левыми.
	 */
	public static <K, V> Map<K, V> diffRight(ISimpleMap<K, V> left, ISimpleMap<K, V> right) {
		return diffRight(left, right, Objects::equals);
	}
	
	/**
	 * Возвращает правые значения, раника с левыми.
	 */
	public static <K, V> Map<K, V> diffRight(Map<K, V> left, Map<K, V> right, BiPredicate<V, V> equals) {
		Map<K, V> diff = new HashMap<>();
		for (Map.Entry<K, V> entry : right.entrySet()) {
			K key = entry.getKey();
			V value = entry.getValue();
			V leftValue = left.get(key);
			// A key whose left value is null, whether absent or mapped to null, always counts as
			// changed. Example: left {a=1, b=2} and right {a=1, b=3, c=4} give {b=3, c=4}.
			if (leftValue == null || !equals.test(leftValue, value)) {
				diff.put(key, value);
			}
		}
		return diff;
	}
	
	/**
	 * Возвращает праые значения, раника с левыми.
	 */
	public static <K, V> Map<K, V> diffRight(ISimpleMap<K, V> left, ISimpleMap<K, V> right, BiPredicate<V, V> equals) {
		Map<K, V> diff = new HashMap<>();
		right.forEach((k, v) -> {
			V leftV = left.get(k);
			// Same rule as the Map overload: a null left value always puts the right entry into
			// the result.
			if (leftV == null || !equals.test(leftV, v)) {
				diff.put(k, v);
			}
		});
		return diff;
	}	
	
	/**
	 * Очищает весь словарь, возвращает удаленные значения.
	 */
	public static <K, V> LineList<KeyValue<K, V>> removeAll(Map<K, V> map) {
		LineList<KeyValue<K, V>> removed = new LineList<>(map.size());
		// Removes over a snapshot of the keys, repeating until the map reports empty; a key whose
		// removed value is null gets no KeyValue entry.
		while(!map.isEmpty()) {
			List<K> keys = new ArrayList<>(map.keySet());
			for (K k:keys) {
				V v = map.remove(k);
				if (v != null) {
					removed.add(KeyValue.of(k, v));
				}
			}
		}
		return removed;	
	}
	
}
