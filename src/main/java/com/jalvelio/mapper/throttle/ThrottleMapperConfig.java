/*
 * Spring configuration scanning this package for components, each created lazily on first use.
 */
package com.jalvelio.mapper.throttle;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

@Configuration
@ComponentScan(lazyInit = true)
public class ThrottleMapperConfig {
}
