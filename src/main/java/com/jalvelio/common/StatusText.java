package com.jalvelio.common;

/**
 * The status line of a running task.
 */
@FunctionalInterface
public interface StatusText {

    void set(StatusLevel level, String text);
}
