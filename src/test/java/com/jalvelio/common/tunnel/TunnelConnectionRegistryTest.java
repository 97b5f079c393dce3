/*
 * Registers one connection twice with different ports. Only the first port counts as a tunnel, and
 * unregistering the connection frees that port.
 */
package com.jalvelio.common.tunnel;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class TunnelConnectionRegistryTest {

    @Test
    void aConnectionKeepsItsFirstPortUntilUnregistered() {
        TunnelConnectionRegistry.Impl registry = new TunnelConnectionRegistry.Impl();
        Object connection = new Object();
        registry.register(connection, 4000);
        registry.register(connection, 5000);

        assertTrue(registry.isTunnel(4000));
        assertFalse(registry.isTunnel(5000));

        registry.unregister(connection);
        assertFalse(registry.isTunnel(4000));
    }
}
