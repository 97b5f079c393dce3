package com.jalvelio.ui.settings;

import org.springframework.stereotype.Component;

/**
 * The VSS provider setting the volume snapshot options take.
 */
@Component
public class UiVssProviderIdSetting {
}
