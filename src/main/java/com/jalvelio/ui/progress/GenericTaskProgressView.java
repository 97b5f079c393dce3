package com.jalvelio.ui.progress;

/**
 * The progress view of a task that a page starts, such as deleting the logs.
 */
public class GenericTaskProgressView {

    /**
     * Attaches the controller of a task whose result is of type T to the progress view.
     */
    public interface ControllerAttacher<T> {
    }
}
