package com.jalvelio.ui.filters;

import org.springframework.stereotype.Component;

/**
 * The user's name filters as the UI holds them.
 */
@Component
public class FiltersUiModel {
}
