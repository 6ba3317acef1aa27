/*
 * Permission sets per IP address: set or extend the set of one address and check it.
 */
package com.e1c.base.secure;

import com.e1c.base.collection.IReadSet;

public interface IIpPermissions {
	/** Replaces the permissions of the address. */
	void setPermissions(String ip, IReadSet<? extends IPermission> gr);

	/** Adds to the permissions the address already has. */
	void addPermissions(String ip, IReadSet<? extends IPermission> gr);

	boolean hasPermission(String ip, IPermission permission);
}
