package com.jalvelio.ui.options.pages.remote;

import org.springframework.stereotype.Component;

/**
 * Makes the view where the remote access password is set.
 */
@Component
public class RemoteAccessPasswordContentViewFactory {
}
