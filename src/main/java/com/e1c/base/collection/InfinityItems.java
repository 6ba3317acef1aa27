/*
 * Marks an enumeration that never ends.
 */
package com.e1c.base.collection;

public interface InfinityItems {
}
