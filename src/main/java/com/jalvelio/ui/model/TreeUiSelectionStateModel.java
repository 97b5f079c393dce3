package com.jalvelio.ui.model;

import com.jalvelio.common.treepath.TreePath;
import com.jalvelio.selection.Authority;
import com.jalvelio.selection.InclusionResult;
import com.jalvelio.selection.ItemNameFilter;
import com.jalvelio.selection.SelectionNode;
import com.jalvelio.selection.basic.BasicLayeredSelectionModelEditor;
import com.jalvelio.selection.basic.BasicSelectionModel;
import com.jalvelio.selection.schema.SelectionNodeRuleType;
import com.jalvelio.ui.filters.FiltersUiModel;

import java.util.Map;
import java.util.Optional;

/**
 * The selection of a tree as the UI shows it: the layers loaded from the service, with the rules
 * of the include-all strategy beneath them, and the user's changes made to the user's layer as
 * the service makes them. The strategy is asked once and again after {@link #reset()}, which may
 * call the service and so runs off the event thread.
 */
public class TreeUiSelectionStateModel {

    private final TreePath rootPath;
    private final IncludeAllStrategy includeAllStrategy;

    /**
     * Holds the loaded layers and the user's edits. setEditor replaces it whole.
     */
    private BasicLayeredSelectionModelEditor editor = new BasicLayeredSelectionModelEditor();
    /**
     * Filled by the include-all strategy. Null means the strategy is asked again on the next
     * build. It is kept apart from the cached model so that user edits rebuild the model without
     * asking the strategy again.
     */
    private BasicLayeredSelectionModelEditor defaults;
    /**
     * The editor merged with the defaults, built lazily. Null means stale: every write through
     * user() or setEditor clears it, and the next read rebuilds it.
     */
    private BasicSelectionModel model;

    /**
     * The name filters reach items only; the nodes of the tree are decided by node rules, so they
     * are not consulted here.
     */
    public TreeUiSelectionStateModel(FiltersUiModel filtersUiModel, TreePath rootPath,
            IncludeAllStrategy includeAllStrategy) {
        this.rootPath = rootPath;
        this.includeAllStrategy = includeAllStrategy;
    }

    public synchronized BasicLayeredSelectionModelEditor getEditor() {
        return editor;
    }

    public synchronized void setEditor(BasicLayeredSelectionModelEditor editor) {
        this.editor = editor;
        // The defaults are kept. Only the merged model is rebuilt, on the next read.
        model = null;
    }

    /**
     * Asks the include-all strategy again.
     */
    public synchronized void reset() {
        defaults = null;
        model = null;
        // Builds at once, so the strategy runs inside reset rather than in a later read.
        model();
    }

    /**
     * Not synchronized itself, because every caller already holds the object's lock.
     */
    private BasicSelectionModel model() {
        if (model == null) {
            if (defaults == null) {
                defaults = new BasicLayeredSelectionModelEditor();
                includeAllStrategy.apply(defaults);
            }
            model = editor.merge(defaults).build();
        }
        return model;
    }

    public synchronized TreeUiRule getNodeRule(TreePath path) {
        BasicSelectionModel model = model();
        // Layers are tried in the enum's order, and the first layer with a deepest rule for the
        // path decides. That order is therefore the precedence.
        for (Authority authority : Authority.values()) {
            Optional<Map.Entry<TreePath, SelectionNodeRuleType>> deepest = model.getLayer(authority).deepestNodeRule(path, true);
            if (deepest.isPresent()) {
                return rule(model, path, authority, deepest.get().getKey(), deepest.get().getValue());
            }
        }
        // No layer has a rule, so the state starts as NONE. Only an inclusion filter at this path
        // can still include the node.
        return rule(model, path, null, null, null);
    }

    /**
     * The rule of a node whose parent's rule is known: the node's own rule decides where its layer
     * is at least as high as the one that decides the parent, else the parent's rule reaches it.
     */
    public synchronized TreeUiRule getNodeRule(TreeUiRule parentRule, TreePath path) {
        BasicSelectionModel model = model();
        for (Authority authority : Authority.values()) {
            // Only a rule at exactly this path counts as the node's own.
            SelectionNodeRuleType own = model.getLayer(authority).getNodeRules().get(path);
            if (own != null) {
                return rule(model, path, authority, path, own);
            }
            // Reaching the parent's layer with no own rule found means the parent's rule reaches
            // this node. With a parent of no authority this never matches, and only own rules
            // count.
            if (authority == parentRule.authority) {
                return rule(model, path, authority, parentRule.rulePath, parentRule.ruleType);
            }
        }
        return rule(model, path, null, null, null);
    }

    private TreeUiRule rule(BasicSelectionModel model, TreePath path, Authority authority, TreePath rulePath,
            SelectionNodeRuleType ruleType) {
        TreeUiRule.State state;
        if (ruleType == null) {
            state = TreeUiRule.State.NONE;
        } else if (ruleType == SelectionNodeRuleType.EXCLUDE_CONTENTS) {
            // The node keeps its own entry; what lies beneath it is excluded.
            state = rulePath.equals(path) ? TreeUiRule.State.INCLUDED : TreeUiRule.State.EXCLUDED;
        } else {
            // Any other type but INCLUSION excludes.
            state = ruleType == SelectionNodeRuleType.INCLUSION ? TreeUiRule.State.INCLUDED : TreeUiRule.State.EXCLUDED;
        }
        // The source can differ from the rule's authority when a filter, not a rule, decides.
        Authority source = authority;
        boolean filter = false;
        if (state == TreeUiRule.State.NONE) {
            // A node no rule reaches is included with the items its inclusion filters match.
            for (Authority layer : Authority.values()) {
                // Only a filter at exactly this path counts. The first layer in enum order that
                // has one becomes the source.
                if (model.getLayer(layer).getInclusionFilters().containsKey(path)) {
                    state = TreeUiRule.State.INCLUDED;
                    source = layer;
                    filter = true;
                    break;
                }
            }
        } else {
            // Here ruleType is set, and both callers pass authority with it. The filter flag looks
            // only at filters of the same sign as the state.
            BasicSelectionModel.Layer layer = model.getLayer(authority);
            filter = (state == TreeUiRule.State.INCLUDED ? layer.getInclusionFilters() : layer.getExclusionFilters())
                    .containsKey(path);
        }
        // Partial is split by state: an included node reads as partly included, any other as
        // partly excluded.
        boolean partial = model.isIncluded(new SelectionNode(path)) == InclusionResult.Partial;
        // Exclusion by a rule at the root counts as global for every node below it, but not for
        // the root itself.
        boolean globalExcluded = state == TreeUiRule.State.EXCLUDED && rootPath.equals(rulePath) && !rootPath.equals(path);
        TreeUiRule.Result result = new TreeUiRule.Result(source(source), state, filter,
                partial && state != TreeUiRule.State.INCLUDED, partial && state == TreeUiRule.State.INCLUDED, globalExcluded);
        // The user's own rule at this path is passed even when another layer decides. It is null
        // when the user set none.
        return new TreeUiRule(authority, rulePath, ruleType,
                model.getLayer(Authority.User).getNodeRules().get(path), result);
    }

    private static TreeUiRule.Source source(Authority authority) {
        if (authority == null) {
            return TreeUiRule.Source.NONE;
        }
        switch (authority) {
            case System:
                return TreeUiRule.Source.SYSTEM;
            case Profile:
                return TreeUiRule.Source.PROFILE;
            case User:
                return TreeUiRule.Source.USER;
            case TertiaryFeature:
                // The layer of the include-all default.
                return TreeUiRule.Source.DEFAULT;
            // Any other authority is shown as a feature.
            default:
                return TreeUiRule.Source.FEATURE;
        }
    }

    /**
     * Every user edit passes through here. Clearing the cache before the edit keeps later reads
     * from seeing the old model.
     */
    private BasicLayeredSelectionModelEditor.LayerEditor user() {
        model = null;
        return editor.getLayerEditor(Authority.User);
    }

    public synchronized void includeNode(TreePath path) {
        user().includeNode(path);
    }

    public synchronized void includeNode(TreePath path, ItemNameFilter filter) {
        user().includeNode(path, filter);
    }

    public synchronized void excludeNode(TreePath path) {
        user().excludeNode(path);
    }

    public synchronized void excludeNode(TreePath path, ItemNameFilter filter) {
        user().excludeNode(path, filter);
    }

    public synchronized void removeNodeRule(TreePath path) {
        user().removeNode(path);
    }

    /**
     * Removes all of the user's rules.
     */
    public synchronized void clearLocal() {
        // Clearing at the root reaches every path of the tree.
        user().clearNode(rootPath);
    }

    public synchronized void clearNode(TreePath path) {
        user().clearNode(path);
    }
}
