/*
 * Spring configuration that component-scans this package, registering its annotated beans, such as
 * the licence service.
 */
package com.jalvelio.common.feature;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

@ComponentScan
@Configuration
public class FeatureConfig {
}
