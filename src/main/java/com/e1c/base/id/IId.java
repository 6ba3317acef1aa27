/*
 * An identifier: a value object whose equals and hashCode say whether two ids name the same
 * thing, for use as a map key.
 */
package com.e1c.base.id;

public interface IId {
}
