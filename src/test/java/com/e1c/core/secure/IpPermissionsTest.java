/*
 * Grants permissions to IP addresses in batches or one address at a time, and then queries them.
 * Adding merges with what an address already has, while setting replaces it.
 */
package com.e1c.core.secure;

import com.e1c.base.secure.IPermission;
import com.e1c.core.collection.En;
import com.e1c.core.collection.ReadSet;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class IpPermissionsTest
{
    /**
     * Any enum implementing IPermission can serve as the permission values.
     */
    enum Access implements IPermission { Read, Write, Admin }

    @Test
    void permissionsAreSetAndAddedPerAddress()
    {
        IpPermissions ips = new IpPermissions();
        ips.addPermissions(List.of("10.0.0.1", "10.0.0.2"), ReadSet.of(Access.Read));
        ips.addPermissions(En.fromArray("10.0.0.2"), ReadSet.of(Access.Write));
        ips.addPermissions("10.0.0.1", ReadSet.of(Access.Admin));

        assertTrue(ips.hasPermission("10.0.0.1", Access.Read));
        assertTrue(ips.hasPermission("10.0.0.1", Access.Admin));
        assertEquals(2, ips.getPermissions("10.0.0.2").size());
        // An address that was never added has no permissions.
        assertFalse(ips.hasPermission("10.0.0.3", Access.Read));

        // set replaces what the address had
        ips.setPermissions("10.0.0.1", ReadSet.of(Access.Write));
        assertFalse(ips.hasPermission("10.0.0.1", Access.Read));
        assertTrue(ips.hasPermission("10.0.0.1", Access.Write));
    }
}
