package com.jalvelio.ui.options.models;

import org.springframework.stereotype.Component;

/**
 * The model of the email page.
 */
@Component
public class EmailUiModel {
}
