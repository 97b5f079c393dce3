/*
 * Spring configuration class that is registered only when AixCondition matches; it declares no
 * beans.
 */
package com.talrotro.volsnaps.jfs2;

import com.jalvelio.config.AixCondition;

import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;

@Configuration
@Conditional(AixCondition.class)
public class Jfs2Config {

}
