/*
 * Spring configuration whose component scan registers this package's annotated beans.
 */
package com.jalvelio.keyring;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

@Configuration
@ComponentScan
public class KeyringConfig {

}
