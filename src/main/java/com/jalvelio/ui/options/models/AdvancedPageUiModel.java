package com.jalvelio.ui.options.models;

import org.springframework.stereotype.Component;

/**
 * The model of the advanced page, also read by the local copy and scripts pages.
 */
@Component
public class AdvancedPageUiModel {
}
