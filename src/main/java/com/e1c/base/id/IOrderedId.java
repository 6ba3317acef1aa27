/*
 * An identifier that also carries a position (such as the index of the item it came from). The
 * position does not take part in equality.
 */
package com.e1c.base.id;

public interface IOrderedId extends IId {
	int order();
}
