/*
 * Thread-safe map from a key, such as an IP address, to the set of permissions granted to it.
 * setPermissions replaces the set of a key, addPermissions adds to it; a key never set has none.
 */
package com.e1c.core.secure;

import com.e1c.base.collection.IReadSet;
import com.e1c.base.secure.IPermission;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PermissionMap<K>
{
	protected final ConcurrentHashMap<K, Set<IPermission>> map = new ConcurrentHashMap<>();

	public void setPermissions(K key, IReadSet<? extends IPermission> gr)
	{
		map.put(key, toSet(null, gr));
	}

	public void addPermissions(K key, IReadSet<? extends IPermission> gr)
	{
		map.compute(key, (k, old) -> toSet(old, gr));
	}

	public Set<IPermission> getPermissions(K key)
	{
		Set<IPermission> set = map.get(key);
		return set == null ? Collections.emptySet() : set;
	}

	public boolean hasPermission(K key, IPermission permission)
	{
		return getPermissions(key).contains(permission);
	}

	// Builds a new unmodifiable set, so readers never see a set while it changes.
	protected static Set<IPermission> toSet(Set<IPermission> old, IReadSet<? extends IPermission> gr)
	{
		Set<IPermission> set = old == null ? new HashSet<>() : new HashSet<>(old);
		Enumeration<? extends IPermission> en = gr.getEnumeration();
		while (en.hasMoreElements())
			set.add(en.nextElement());
		return Collections.unmodifiableSet(set);
	}
}
