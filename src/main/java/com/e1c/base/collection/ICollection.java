/*
 * Marks an enumeration that reads a finite collection.
 */
package com.e1c.base.collection;

public interface ICollection {
}
