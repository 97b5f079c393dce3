package com.jalvelio.ui.options.models;

import org.springframework.stereotype.Component;

/**
 * The model of the local copy page.
 */
@Component
public class LocalCopyUiModel {
}
