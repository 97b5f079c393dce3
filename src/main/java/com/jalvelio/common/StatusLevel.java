package com.jalvelio.common;

/**
 * Weight of a status line shown while a task runs.
 */
public enum StatusLevel {
    INFO,
    ERROR
}
