/*
 * Tests how TreeUiSelectionStateModel builds a node's rule from the default strategy, the user's
 * edits and a profile layer set through an editor. The model's default comes from
 * IncludeAllDefaultStrategy, which reads includeAll, but the first test shows that the model keeps
 * the answer it got until reset is called. Rules for a child are derived from its parent's rule,
 * and the one-argument getNodeRule gives the same state.
 */
package com.jalvelio.ui.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalvelio.common.treepath.TreePath;
import com.jalvelio.common.treepath.TreePathFactory;
import com.jalvelio.selection.Authority;
import com.jalvelio.selection.basic.BasicLayeredSelectionModelEditor;
import com.jalvelio.ui.filters.FiltersUiModel;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.Test;

/**
 * The rules the Oracle RMAN tree shows for the layers of a selection.
 */
class TreeUiSelectionStateModelTest {

    private final TreePathFactory paths = new TreePathFactory(true);
    private final TreePath root = paths.create();
    private final TreePath database = paths.create("host", "ORCL");
    private final TreePath users = paths.create("host", "ORCL", "USERS");
    /**
     * Read through includeAll::get, so setting it changes the strategy's next answer, but not the
     * answer the model already holds.
     */
    private final AtomicBoolean includeAll = new AtomicBoolean();
    private final TreeUiSelectionStateModel model = new TreeUiSelectionStateModel(new FiltersUiModel(), root,
            new IncludeAllDefaultStrategy(includeAll::get, root));

    @Test
    void theDefaultIncludesWhatTheUserLeavesAndIsAskedAgainOnReset() {
        includeAll.set(true);
        model.excludeNode(users);

        // The database rule is derived from the root's rule; with includeAll true it is included
        // by DEFAULT and records that a child, USERS, is excluded.
        TreeUiRule databaseRule = model.getNodeRule(model.getNodeRule(root), database);
        assertEquals(TreeUiRule.Source.DEFAULT, databaseRule.getResult().getSource());
        assertEquals(TreeUiRule.State.INCLUDED, databaseRule.getState());
        assertTrue(databaseRule.getResult().isChildExcluded());
        TreeUiRule usersRule = model.getNodeRule(databaseRule, users);
        // USERS keeps the user's exclusion and nothing overrules it, since no editor layer is set
        // in this test.
        assertTrue(usersRule.isUserExcluded());
        assertEquals(TreeUiRule.Source.USER, usersRule.getResult().getSource());
        assertFalse(usersRule.isOverruled());

        // Flipping the flag alone leaves the database INCLUDED; only reset asks the strategy
        // again, which now gives NONE with no included child.
        includeAll.set(false);
        assertEquals(TreeUiRule.State.INCLUDED, model.getNodeRule(database).getState());
        model.reset();
        assertEquals(TreeUiRule.State.NONE, model.getNodeRule(database).getState());
        assertFalse(model.getNodeRule(database).getResult().isChildIncluded());
    }

    @Test
    void aProfileOverrulesTheUserAndARootExclusionIsGlobal() {
        BasicLayeredSelectionModelEditor editor = new BasicLayeredSelectionModelEditor();
        // The profile layer excludes the database before the user includes USERS below it, so the
        // user's inclusion stays recorded but is overruled by the profile.
        editor.getLayerEditor(Authority.Profile).excludeNode(database);
        model.setEditor(editor);
        model.includeNode(users);

        TreeUiRule usersRule = model.getNodeRule(model.getNodeRule(database), users);
        assertTrue(usersRule.isUserIncluded());
        assertTrue(usersRule.isOverruled());
        assertTrue(usersRule.isExcludedByProfile());
        assertEquals(usersRule.getState(), model.getNodeRule(users).getState());

        // clearLocal drops the user's inclusion of USERS; excluding the root then marks every
        // descendant, such as "host", as globally excluded by the user, but not the root itself.
        model.clearLocal();
        model.excludeNode(root);
        TreeUiRule hostRule = model.getNodeRule(paths.create("host"));
        assertTrue(hostRule.isExcludedByUserGlobal());
        assertFalse(model.getNodeRule(users).isUserIncluded());
        assertFalse(model.getNodeRule(root).isExcludedByUserGlobal());
    }
}
