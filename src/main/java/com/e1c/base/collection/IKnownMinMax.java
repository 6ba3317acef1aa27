/*
 * Both bounds of a sequence, known without reading it.
 */
package com.e1c.base.collection;

public interface IKnownMinMax<T> extends IKnownMin<T>, IKnownMax<T> {
}
