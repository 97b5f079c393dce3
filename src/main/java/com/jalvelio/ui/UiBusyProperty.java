package com.jalvelio.ui;

/**
 * Whether a view is waiting for the service, for the menus it builds meanwhile.
 */
public class UiBusyProperty {

    /**
     * Starts false. Not volatile, so a write on one thread may go unseen on another.
     */
    private boolean busy;

    public boolean get() {
        return busy;
    }

    public void set(boolean busy) {
        this.busy = busy;
    }
}
