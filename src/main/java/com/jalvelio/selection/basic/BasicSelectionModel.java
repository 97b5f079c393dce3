package com.jalvelio.selection.basic;

import com.jalvelio.common.treepath.TreePath;
import com.jalvelio.selection.Authority;
import com.jalvelio.selection.InclusionResult;
import com.jalvelio.selection.ItemNameFilter;
import com.jalvelio.selection.SelectionModel;
import com.jalvelio.selection.SelectionNode;
import com.jalvelio.selection.schema.SelectionItemRuleType;
import com.jalvelio.selection.schema.SelectionNodeRuleType;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Multimap;

import java.util.Map;
import java.util.Optional;

/**
 * An immutable layered selection, built by {@link BasicLayeredSelectionModelEditor}.
 *
 * <p>An entry is decided by the layer of highest authority that has a rule reaching it; within a
 * layer the deepest node rule on the entry's path reaches it, and an item's own rule comes before
 * the node rules above it. An entry no layer reaches is not included.
 */
public class BasicSelectionModel implements SelectionModel {

    /**
     * Iteration follows Authority declaration order, since ImmutableMap.copyOf keeps the EnumMap's
     * order. Every lookup returns at the first layer that has a rule, so earlier constants outrank
     * later ones.
     */
    private final ImmutableMap<Authority, Layer> layers;

    BasicSelectionModel(Map<Authority, Layer> layers) {
        this.layers = ImmutableMap.copyOf(layers);
    }

    public Layer getLayer(Authority authority) {
        return layers.get(authority);
    }

    /**
     * Yes or No when the node and everything beneath it are decided alike. Partial when the node
     * keeps its entry but not its contents, when a rule beneath it decides otherwise, or when a
     * filter on or above it may include (or exclude) items beneath it; filters are not matched
     * against names here, so a filter makes the answer Partial whatever it matches.
     */
    @Override
    public InclusionResult isIncluded(SelectionNode node) {
        TreePath path = node.getPath();
        boolean self = isNodeIncluded(path, false);
        // The two answers differ only when the node's own deepest rule is EXCLUDE_CONTENTS. For
        // example, with EXCLUDE_CONTENTS on /a, the node /a itself is true and its contents are
        // false, giving Partial.
        if (isNodeIncluded(path, true) != self) {
            return InclusionResult.Partial;
        }
        // Each rule beneath the node is evaluated through all layers. A rule that a higher layer
        // overrides therefore gives the same answer and does not make the node Partial.
        for (Layer layer : layers.values()) {
            for (TreePath key : layer.nodeRules.keySet()) {
                if (path.isAncestorOf(key)
                        && (isNodeIncluded(key, false) != self || isNodeIncluded(key, true) != self)) {
                    return InclusionResult.Partial;
                }
            }
            for (TreePath key : layer.itemRules.keySet()) {
                if (path.isAncestorOf(key) && isItemIncluded(key, false) != self) {
                    return InclusionResult.Partial;
                }
            }
            // Only filters pointing against the node's own answer can change something beneath it.
            // They count at the node, beneath it, or above it when recursive. A non-recursive
            // filter on the parent reaches only the parent's items, not this node's contents.
            Multimap<TreePath, ItemNameFilter> opposingFilters = self ? layer.exclusionFilters : layer.inclusionFilters;
            for (Map.Entry<TreePath, ItemNameFilter> entry : opposingFilters.entries()) {
                TreePath key = entry.getKey();
                if (key.equals(path) || path.isAncestorOf(key)
                        || (key.isAncestorOf(path) && entry.getValue().isRecursive())) {
                    return InclusionResult.Partial;
                }
            }
        }
        return self ? InclusionResult.Yes : InclusionResult.No;
    }

    /**
     * True when anything at all is included: a node or item that its rules include, or an inclusion
     * filter.
     */
    public boolean hasInclusionRoots() {
        for (Layer layer : layers.values()) {
            // Any inclusion filter counts, even one that matches no name or is overridden.
            if (!layer.inclusionFilters.isEmpty()) {
                return true;
            }
            for (TreePath key : layer.nodeRules.keySet()) {
                // The rule is evaluated across all layers, so an included node that a higher layer
                // overrides does not count.
                if (isNodeIncluded(key, false)) {
                    return true;
                }
            }
            for (TreePath key : layer.itemRules.keySet()) {
                if (isItemIncluded(key, false)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Whether the item is included, its name matched against the filters: the layer of highest
     * authority that reaches the item decides, by its rule for the item, else by a name filter above
     * it that matches the item's name (exclusions first), else by the nearest node rule above it. A
     * filter reaches the items of its node, and when recursive the items at any depth below it.
     */
    public boolean includesItem(TreePath path) {
        return isItemIncluded(path, true);
    }

    private static boolean filterMatches(Multimap<TreePath, ItemNameFilter> filters, TreePath path) {
        for (Map.Entry<TreePath, ItemNameFilter> entry : filters.entries()) {
            TreePath key = entry.getKey();
            ItemNameFilter filter = entry.getValue();
            // A non-recursive filter reaches only the items directly in its node. A recursive one
            // reaches items at any depth below it.
            if ((key.isParentOf(path) || (filter.isRecursive() && key.isAncestorOf(path)))
                    && filter.getPattern().matches(path.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the node is included, or (contents) whether the entries beneath it that have no rule
     * of their own are.
     */
    private boolean isNodeIncluded(TreePath path, boolean contents) {
        for (Layer layer : layers.values()) {
            // The node's own rule counts as well, with its ancestors' rules.
            Optional<Map.Entry<TreePath, SelectionNodeRuleType>> rule = layer.deepestNodeRule(path, true);
            if (rule.isPresent()) {
                switch (rule.get().getValue()) {
                    case INCLUSION:
                        return true;
                    case EXCLUDE_CONTENTS:
                        // The node keeps its own entry; what lies beneath it is excluded.
                        return !contents && rule.get().getKey().equals(path);
                    default:
                        return false;
                }
            }
        }
        return false;
    }

    /**
     * Whether the item is included, by its rule or the nearest node rule above it; with matchNames,
     * the name filters above it come between the two.
     */
    private boolean isItemIncluded(TreePath path, boolean matchNames) {
        for (Layer layer : layers.values()) {
            // Within one layer an item rule comes before filters and node rules. Even so, a higher
            // layer's node rule still beats a lower layer's item rule.
            SelectionItemRuleType itemRule = layer.itemRules.get(path);
            if (itemRule != null) {
                return itemRule == SelectionItemRuleType.INCLUSION;
            }
            // Exclusions are checked first, so a name that both kinds of filter match is excluded.
            if (matchNames && filterMatches(layer.exclusionFilters, path)) {
                return false;
            }
            if (matchNames && filterMatches(layer.inclusionFilters, path)) {
                return true;
            }
            // Only ancestors count here. EXCLUSION and EXCLUDE_CONTENTS above the item both
            // exclude it.
            Optional<Map.Entry<TreePath, SelectionNodeRuleType>> rule = layer.deepestNodeRule(path, false);
            if (rule.isPresent()) {
                return rule.get().getValue() == SelectionNodeRuleType.INCLUSION;
            }
        }
        return false;
    }

    /**
     * The rules of one layer.
     */
    public static class Layer {

        private final ImmutableMap<TreePath, SelectionNodeRuleType> nodeRules;
        private final ImmutableMap<TreePath, SelectionItemRuleType> itemRules;
        private final ImmutableSetMultimap<TreePath, ItemNameFilter> inclusionFilters;
        private final ImmutableSetMultimap<TreePath, ItemNameFilter> exclusionFilters;

        Layer(Map<TreePath, SelectionNodeRuleType> nodeRules,
              Map<TreePath, SelectionItemRuleType> itemRules,
              Multimap<TreePath, ItemNameFilter> inclusionFilters,
              Multimap<TreePath, ItemNameFilter> exclusionFilters) {
            // Copies, so later edits in the editor do not reach this layer.
            this.nodeRules = ImmutableMap.copyOf(nodeRules);
            this.itemRules = ImmutableMap.copyOf(itemRules);
            this.inclusionFilters = ImmutableSetMultimap.copyOf(inclusionFilters);
            this.exclusionFilters = ImmutableSetMultimap.copyOf(exclusionFilters);
        }

        /**
         * The rule of each node path: inclusion, exclusion or exclusion of its contents.
         */
        public ImmutableMap<TreePath, SelectionNodeRuleType> getNodeRules() {
            return nodeRules;
        }

        public ImmutableMap<TreePath, SelectionItemRuleType> getItemRules() {
            return itemRules;
        }

        public ImmutableSetMultimap<TreePath, ItemNameFilter> getInclusionFilters() {
            return inclusionFilters;
        }

        public ImmutableSetMultimap<TreePath, ItemNameFilter> getExclusionFilters() {
            return exclusionFilters;
        }

        /**
         * The rule of the path itself (when self is true) or of its nearest ancestor that has one.
         */
        public Optional<Map.Entry<TreePath, SelectionNodeRuleType>> deepestNodeRule(TreePath path, boolean self) {
            Map.Entry<TreePath, SelectionNodeRuleType> deepest = null;
            // This is a linear scan over every node rule. The path and its ancestors all have
            // different element counts, so the deepest match is unique.
            for (Map.Entry<TreePath, SelectionNodeRuleType> entry : nodeRules.entrySet()) {
                TreePath key = entry.getKey();
                if ((key.isAncestorOf(path) || (self && key.equals(path)))
                        && (deepest == null || key.getElementCount() > deepest.getKey().getElementCount())) {
                    deepest = entry;
                }
            }
            return Optional.ofNullable(deepest);
        }
    }
}
