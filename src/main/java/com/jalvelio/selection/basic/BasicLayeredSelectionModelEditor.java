package com.jalvelio.selection.basic;

import com.jalvelio.common.treepath.TreePath;
import com.jalvelio.selection.Authority;
import com.jalvelio.selection.ItemNameFilter;
import com.jalvelio.selection.StandardSelectionEditor;
import com.jalvelio.selection.schema.SelectionItemRuleType;
import com.jalvelio.selection.schema.SelectionNodeRuleType;
import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.SetMultimap;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Edits a selection made of one layer of rules per {@link Authority}; {@link #build()} makes the
 * {@link BasicSelectionModel} that evaluates them.
 */
public class BasicLayeredSelectionModelEditor {

    /**
     * Every authority gets an editor in the constructor, so getLayerEditor never returns null for
     * a non-null authority.
     */
    private final Map<Authority, LayerEditor> layers = new EnumMap<>(Authority.class);

    public BasicLayeredSelectionModelEditor() {
        for (Authority authority : Authority.values()) {
            layers.put(authority, new LayerEditor());
        }
    }

    public LayerEditor getLayerEditor(Authority authority) {
        return layers.get(authority);
    }

    /**
     * A snapshot of the rules as they are now; later edits do not change it.
     */
    public BasicSelectionModel build() {
        Map<Authority, BasicSelectionModel.Layer> built = new EnumMap<>(Authority.class);
        // Layer copies each map into immutable collections, which is what makes the result a
        // snapshot.
        layers.forEach((authority, layer) -> built.put(authority, layer.build()));
        return new BasicSelectionModel(built);
    }

    /**
     * A new editor holding the rules of this editor and then those of that one, layer by layer; where
     * both have a rule for the same entry in the same layer, that one's rule wins.
     */
    public BasicLayeredSelectionModelEditor merge(BasicLayeredSelectionModelEditor that) {
        BasicLayeredSelectionModelEditor merged = new BasicLayeredSelectionModelEditor();
        for (Authority authority : Authority.values()) {
            LayerEditor target = merged.getLayerEditor(authority);
            // This editor's rules go in first and that one's second, so that one's rule for a path
            // replaces this one's.
            target.putAll(getLayerEditor(authority));
            target.putAll(that.getLayerEditor(authority));
        }
        return merged;
    }

    /**
     * The rules of one layer: one rule per node or item path, and the item name filters set on
     * nodes.
     */
    public static class LayerEditor implements StandardSelectionEditor {

        private final Map<TreePath, SelectionNodeRuleType> nodeRules = new LinkedHashMap<>();
        private final Map<TreePath, SelectionItemRuleType> itemRules = new LinkedHashMap<>();
        /**
         * Set semantics keep a filter once per path and keep the order in which filters were
         * added.
         */
        private final SetMultimap<TreePath, ItemNameFilter> inclusionFilters = LinkedHashMultimap.create();
        private final SetMultimap<TreePath, ItemNameFilter> exclusionFilters = LinkedHashMultimap.create();

        LayerEditor() {
        }

        @Override
        public void includeItem(TreePath path) {
            itemRules.put(path, SelectionItemRuleType.INCLUSION);
        }

        @Override
        public void excludeItem(TreePath path) {
            itemRules.put(path, SelectionItemRuleType.EXCLUSION);
        }

        @Override
        public void includeNode(TreePath path) {
            nodeRules.put(path, SelectionNodeRuleType.INCLUSION);
        }

        @Override
        public void excludeNode(TreePath path) {
            nodeRules.put(path, SelectionNodeRuleType.EXCLUSION);
        }

        @Override
        public void excludeContents(TreePath path) {
            nodeRules.put(path, SelectionNodeRuleType.EXCLUDE_CONTENTS);
        }

        @Override
        public void includeNode(TreePath path, ItemNameFilter filter) {
            // Removing the filter from the opposite set keeps it from being both included and
            // excluded at one path.
            exclusionFilters.remove(path, filter);
            inclusionFilters.put(path, filter);
        }

        @Override
        public void excludeNode(TreePath path, ItemNameFilter filter) {
            inclusionFilters.remove(path, filter);
            exclusionFilters.put(path, filter);
        }

        /**
         * Removes the node's own rule; its filters and the rules beneath it stay.
         */
        public void removeNode(TreePath path) {
            nodeRules.remove(path);
        }

        /**
         * Removes every rule and filter of the node and of everything beneath it.
         */
        public void clearNode(TreePath path) {
            // Covers the path itself and every key beneath it. Removing a key from a multimap's
            // keySet drops all of that key's filters.
            Predicate<TreePath> covered = key -> key.equals(path) || path.isAncestorOf(key);
            nodeRules.keySet().removeIf(covered);
            itemRules.keySet().removeIf(covered);
            inclusionFilters.keySet().removeIf(covered);
            exclusionFilters.keySet().removeIf(covered);
        }

        private void putAll(LayerEditor other) {
            nodeRules.putAll(other.nodeRules);
            itemRules.putAll(other.itemRules);
            // Filters go through includeNode and excludeNode rather than a plain copy. That way a
            // filter the other editor set in the opposite direction moves over instead of ending
            // up in both sets.
            other.inclusionFilters.forEach(this::includeNode);
            other.exclusionFilters.forEach(this::excludeNode);
        }

        private BasicSelectionModel.Layer build() {
            return new BasicSelectionModel.Layer(nodeRules, itemRules, inclusionFilters, exclusionFilters);
        }
    }
}
