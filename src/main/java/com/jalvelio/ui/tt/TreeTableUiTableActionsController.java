package com.jalvelio.ui.tt;

import java.util.List;

/**
 * The actions on rows of the table.
 */
public interface TreeTableUiTableActionsController<E, T extends TreeTableUiTreeEntry<E, T, B>, B extends TreeTableUiTableEntry<E, T, B>> {

    void include(List<? extends B> entries);

    void exclude(List<? extends B> entries);

    /**
     * Removes the user's own rules of the entries.
     */
    void remove(List<? extends B> entries);

    /**
     * Removes the user's rules of the entries and of all beneath them.
     */
    void clear(List<? extends B> entries);

    /**
     * Takes the entries out of the service's settings.
     */
    void forget(List<? extends B> entries);

    /**
     * Asked about the given entries, whereas isForgetSupported takes no entries.
     */
    boolean mayForget(List<? extends B> entries);

    boolean isForgetSupported();

    boolean isRefreshSupported();

    void refresh(T entry);
}
