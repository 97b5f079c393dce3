package com.jalvelio.common.stream;

import org.springframework.stereotype.Component;

/**
 * The settings of the reads of a backup that run apart from its processing.
 */
@Component
public class DecoupledIOSettings {
}
