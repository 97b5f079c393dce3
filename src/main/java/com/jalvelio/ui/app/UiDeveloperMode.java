package com.jalvelio.ui.app;

import org.springframework.stereotype.Component;

/**
 * The UI's developer mode, handed to the screens that keep it.
 */
@Component
public class UiDeveloperMode {
}
