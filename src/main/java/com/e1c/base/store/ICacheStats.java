/*
 * Hit counters of a cache: lookups that found a value, all lookups, and their ratio.
 */
package com.e1c.base.store;

public interface ICacheStats {
	long reuseCount();

	long totalCount();

	/** reuseCount divided by totalCount. */
	float ratio();
}
