/*
 * A permission that can be granted, e.g. a constant of an enum listing what a caller may do.
 */
package com.e1c.base.secure;

public interface IPermission {
}
