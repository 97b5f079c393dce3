package com.jalvelio.ui.model;

import org.springframework.stereotype.Component;

/**
 * The brand the UI shows, handed to the backup account page.
 */
@Component
public class UiBrand {
}
