/*
 * Tracks which local ports belong to tunnel connections. Registrar adds or removes
 * connection-to-port entries, and the Impl bean answers isTunnel from its set of ports. The three
 * methods synchronize on the same instance, so the map and the set change together.
 */
package com.jalvelio.common.tunnel;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Map;
import java.util.Set;

import org.springframework.stereotype.Component;

public interface TunnelConnectionRegistry {
    boolean isTunnel(int port);

    @Component
    class Impl implements TunnelConnectionRegistry, TunnelConnectionRegistry.Registrar {

        private final Map<Object,Integer> connections = Maps.newHashMap();
        private final Set<Integer> ports = Sets.newHashSet();

        @Override
        public synchronized void register(Object connection, int port) {
            // A connection that is already registered keeps its first port, so a second register
            // call for it with a different port is ignored.
            if (connections.containsKey(connection)) return;
            connections.put(connection, port);
            ports.add(port);
        }

        @Override
        public synchronized void unregister(Object connection) {
            // Removing a known connection also drops its port from the set; an unknown connection
            // leaves both structures unchanged.
            Integer port = connections.remove(connection);
            if (port != null) {
                ports.remove(port);
            }
        }

        @Override
        public synchronized boolean isTunnel(int port) {
            return ports.contains(port);
        }
    }

    interface Registrar {
        void register(Object connection, int port);

        void unregister(Object connection);
    }
}
