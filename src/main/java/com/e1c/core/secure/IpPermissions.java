/*
 * Stores permission sets keyed by an IP address string, on top of PermissionMap. The
 * single-address set and add calls pass straight to the base map, and the bulk overloads feed each
 * address to the single-address add.
 */
package com.e1c.core.secure;

import com.e1c.base.collection.IReadSet;
import com.e1c.base.secure.IIpPermissions;
import com.e1c.base.secure.IPermission;

import java.util.Enumeration;

public class IpPermissions extends PermissionMap<String> implements IIpPermissions
{
	@Override
	public void setPermissions(String ip, IReadSet<? extends IPermission> gr)
	{
		super.setPermissions(ip, gr); 
	}
	
	@Override
	public void addPermissions(String ip, IReadSet<? extends IPermission> gr)
	{
		super.addPermissions(ip, gr);
	}

	/**
	 * Gives every address the enumeration yields the same permission set, one add call per
	 * address, and consumes the enumeration.
	 */
	public void addPermissions(Enumeration<String> ips, IReadSet<? extends IPermission> gr)
	{
		while (ips.hasMoreElements())
			addPermissions(ips.nextElement(), gr);
	}

	public void addPermissions(Iterable<String> ips, IReadSet<? extends IPermission> gr)
	{
		for (String ip : ips)
			addPermissions(ip, gr);
	}
}
