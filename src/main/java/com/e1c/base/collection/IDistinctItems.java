/*
 * Marks a sequence whose elements are all different.
 */
package com.e1c.base.collection;

public interface IDistinctItems {
}
