package com.jalvelio.ui.options.models;

import org.springframework.stereotype.Component;

/**
 * The model of the scripts page.
 */
@Component
public class ScriptUiModel {
}
