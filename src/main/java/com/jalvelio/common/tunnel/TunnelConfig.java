/*
 * Spring configuration that component-scans this package, so the tunnel connection registry bean
 * is registered.
 */
package com.jalvelio.common.tunnel;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

@Configuration
@ComponentScan
public class TunnelConfig {
}
