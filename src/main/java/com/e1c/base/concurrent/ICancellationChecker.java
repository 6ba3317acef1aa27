/*
 * Checks whether the current work was cancelled and, if so, throws CancellationException.
 */
package com.e1c.base.concurrent;

import java.util.concurrent.CancellationException;

public interface ICancellationChecker {
	void check() throws CancellationException;
}
