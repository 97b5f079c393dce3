package com.jalvelio.vss.selection;

import com.jalvelio.vss.VssWriterComponentId;
import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * The writer components a restore puts back, each with the subcomponents chosen under it, and the
 * services that prepare where their files go.
 */
public class VssComponentRestoreSet {

    /**
     * A component to restore, with the subcomponents restored under it.
     */
    public static class Entry {

        private final VssWriterComponentId componentId;
        private final List<VssWriterComponentId> subComponentIds;

        /**
         * Subcomponent ids are copied in order; an empty list restores the component with no
         * subcomponents chosen.
         */
        public Entry(VssWriterComponentId componentId, List<VssWriterComponentId> subComponentIds) {
            this.componentId = componentId;
            this.subComponentIds = ImmutableList.copyOf(subComponentIds);
        }

        public VssWriterComponentId getComponentId() {
            return componentId;
        }

        public Iterable<VssWriterComponentId> getSubComponentIds() {
            return subComponentIds;
        }
    }

    /**
     * Prepares the places the files of the components are restored to, before the writers are told
     * of the restore.
     */
    public interface RestoreVssComponentService {

        /**
         * Receives every entry of the set in one call, not one entry at a time.
         */
        void prepareComponentOutputLocation(Iterable<Entry> components);
    }

    private final List<Entry> components;
    private final List<RestoreVssComponentService> restoreVssComponentServices;

    /**
     * Both lists are copied in order; a null list or element throws NullPointerException.
     */
    public VssComponentRestoreSet(List<Entry> components, List<RestoreVssComponentService> restoreVssComponentServices) {
        this.components = ImmutableList.copyOf(components);
        this.restoreVssComponentServices = ImmutableList.copyOf(restoreVssComponentServices);
    }

    public Iterable<Entry> getComponents() {
        return components;
    }

    /**
     * Exposed as an Iterable over an immutable list, so callers can walk the services but not
     * change them.
     */
    public Iterable<RestoreVssComponentService> getRestoreVssComponentServices() {
        return restoreVssComponentServices;
    }
}
