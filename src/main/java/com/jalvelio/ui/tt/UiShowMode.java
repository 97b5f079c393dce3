package com.jalvelio.ui.tt;

/**
 * How an action is offered: not at all, or shown and enabled, or shown but disabled.
 */
public enum UiShowMode {
    HIDDEN,
    ENABLED,
    /**
     * Both HIDDEN and DISABLED mean not usable, but only DISABLED is still shown.
     */
    DISABLED
}
