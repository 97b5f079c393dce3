package com.jalvelio.ui.options.models;

import org.springframework.stereotype.Component;

/**
 * The model of the metered connections, shown on the advanced communications page.
 */
@Component
public class MeteredConnectionsUiModel {
}
