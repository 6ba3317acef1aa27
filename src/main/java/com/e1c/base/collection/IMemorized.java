/*
 * Marks an enumeration that reads from data already held in memory, so it need not be copied to
 * be read again.
 */
package com.e1c.base.collection;

public interface IMemorized {
}
