package com.jalvelio.change;

/**
 * A difference, or the lack of one, found between a scanned entry and its index entry.
 */
public interface ChangeEvent {

    /**
     * Each event calls the visit overload for its own type.
     */
    void accept(ChangeEventVisitor visitor);

}
