/*
 * Something that has a key.
 */
package com.e1c.base;

public interface IKey<K> {
	K getKey();
}
