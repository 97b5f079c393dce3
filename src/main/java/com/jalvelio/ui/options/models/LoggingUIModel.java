package com.jalvelio.ui.options.models;

import org.springframework.stereotype.Component;

/**
 * The model of the logging page.
 */
@Component
public class LoggingUIModel {
}
