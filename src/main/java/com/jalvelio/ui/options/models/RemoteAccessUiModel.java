package com.jalvelio.ui.options.models;

import org.springframework.stereotype.Component;

/**
 * The model of the remote access page.
 */
@Component
public class RemoteAccessUiModel {
}
