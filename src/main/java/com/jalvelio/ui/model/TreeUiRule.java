package com.jalvelio.ui.model;

import com.jalvelio.common.treepath.TreePath;
import com.jalvelio.selection.Authority;
import com.jalvelio.selection.schema.SelectionNodeRuleType;

/**
 * How the selection decides a node of a tree: the layer whose rule reaches it (its own rule or
 * the nearest one above it, the layer of highest authority winning), whether that includes or
 * excludes it, and the node's own rule in the user's layer, which the user changes.
 */
public class TreeUiRule {

    /**
     * Where the deciding rule comes from.
     */
    public enum Source {
        FEATURE, SYSTEM, PROFILE, USER, DEFAULT, NONE
    }

    public enum State {
        NONE, INCLUDED, EXCLUDED
    }

    /**
     * Null when no rule reaches the node; isOverruled is then false.
     */
    final Authority authority;
    final TreePath rulePath;
    final SelectionNodeRuleType ruleType;
    /**
     * The node's own rule in the user's layer. Null, or any type other than inclusion and
     * exclusion, makes both isUserIncluded and isUserExcluded false.
     */
    private final SelectionNodeRuleType userRule;
    private final Result result;

    TreeUiRule(Authority authority, TreePath rulePath, SelectionNodeRuleType ruleType, SelectionNodeRuleType userRule,
            Result result) {
        this.authority = authority;
        this.rulePath = rulePath;
        this.ruleType = ruleType;
        this.userRule = userRule;
        this.result = result;
    }

    public boolean isUserIncluded() {
        return userRule == SelectionNodeRuleType.INCLUSION;
    }

    public boolean isUserExcluded() {
        return userRule == SelectionNodeRuleType.EXCLUSION;
    }

    /**
     * True when a layer above the user's decides the node, so that the user's rules do not count.
     */
    public boolean isOverruled() {
        // Authority is an enum and compares by declaration order, so only layers declared before
        // User overrule the user; a null authority overrules nothing.
        return authority != null && authority.compareTo(Authority.User) < 0;
    }

    public boolean isExcludedByProfile() {
        // True only when Profile is the deciding layer; a node whose state is NONE is neither
        // included nor excluded by the profile.
        return authority == Authority.Profile && result.state == State.EXCLUDED;
    }

    public boolean isIncludedByProfile() {
        return authority == Authority.Profile && result.state == State.INCLUDED;
    }

    /**
     * True when the user excluded the whole tree and with it this node.
     */
    public boolean isExcludedByUserGlobal() {
        // True only when User is the deciding layer; a global exclusion decided by any other layer
        // returns false here.
        return authority == Authority.User && result.globalExcluded;
    }

    public Result getResult() {
        return result;
    }

    public State getState() {
        return result.state;
    }

    /**
     * What an image of the node shows.
     */
    public static final class Result {

        /**
         * All fields are final and set only in the constructor, so a Result does not change once
         * it has been made.
         */
        private final Source source;
        private final State state;
        private final boolean filter;
        private final boolean childIncluded;
        private final boolean childExcluded;
        private final boolean globalExcluded;

        Result(Source source, State state, boolean filter, boolean childIncluded, boolean childExcluded,
                boolean globalExcluded) {
            this.source = source;
            this.state = state;
            this.filter = filter;
            this.childIncluded = childIncluded;
            this.childExcluded = childExcluded;
            this.globalExcluded = globalExcluded;
        }

        public Source getSource() {
            return source;
        }

        public State getState() {
            return state;
        }

        /**
         * True when a name filter on the node decides it with its items.
         */
        public boolean isFilter() {
            return filter;
        }

        /**
         * True when something beneath a node that is not included is.
         */
        public boolean isChildIncluded() {
            return childIncluded;
        }

        /**
         * True when something beneath an included node is not.
         */
        public boolean isChildExcluded() {
            return childExcluded;
        }

        /**
         * True when the node is excluded by a rule on the root of the tree.
         */
        public boolean isGlobalExcluded() {
            return globalExcluded;
        }
    }
}
