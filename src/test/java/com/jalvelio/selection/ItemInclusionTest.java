/*
 * Builds a layered selection from rules and name filters, then checks which item paths it
 * includes, and separately checks how schema patterns become matchers. The first test edits a User
 * layer and a PrimaryFeature layer through BasicLayeredSelectionModelEditor, builds a
 * BasicSelectionModel and asks includesItem for each path. The helpers turn schema patterns
 * (wildcard, regex, inverted) into runtime Patterns through SchemaPatternConverter, and the
 * filters wrap those Patterns.
 */
package com.jalvelio.selection;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalvelio.common.treepath.TreePathFactory;
import com.jalvelio.selection.basic.BasicLayeredSelectionModelEditor;
import com.jalvelio.selection.basic.BasicSelectionModel;
import com.jalvelio.selection.schema.InvertedPattern;
import com.jalvelio.selection.schema.RegexPattern;
import com.jalvelio.selection.schema.WildcardPattern;

import java.util.OptionalLong;

import org.junit.jupiter.api.Test;

/**
 * Which items a selection takes, their names matched against its filters, as a backup or restore
 * run asks.
 */
class ItemInclusionTest {

    /**
     * Each path in these tests starts with an empty first segment, followed by the folder and file
     * names.
     */
    private final TreePathFactory paths = new TreePathFactory(true);

    @Test
    void theHighestLayerDecidesByItemRuleThenFilterThenNodeRule() {
        BasicLayeredSelectionModelEditor editor = new BasicLayeredSelectionModelEditor();
        BasicLayeredSelectionModelEditor.LayerEditor user = editor.getLayerEditor(Authority.User);
        user.includeNode(paths.create("", "data"));
        // Recursive exclusion filter on data, case-insensitive: names ending in .tmp in any case,
        // or starting with ~, are dropped in data and in every folder below it.
        user.excludeNode(paths.create("", "data"), filter(wildcard(false, "*.TMP", "~*"), true));
        // An item rule on keep.tmp overrides the filter that would otherwise drop it.
        user.includeItem(paths.create("", "data", "keep.tmp"));
        user.excludeNode(paths.create("", "data", "logs"));
        // The logs node is excluded, but a non-recursive inclusion filter lets in names that fully
        // match app-<digits>.log, and only those directly inside logs.
        user.includeNode(paths.create("", "data", "logs"), filter(regex("app-[0-9]+\\.log"), false));
        // A PrimaryFeature item rule includes dump.bin although the User layer excludes its
        // folder, so this layer outranks User here.
        editor.getLayerEditor(Authority.PrimaryFeature).includeItem(paths.create("", "data", "logs", "dump.bin"));
        BasicSelectionModel selection = editor.build();

        // The sub folder has no rule, so data's inclusion and its recursive filter apply:
        // report.doc passes, and scratch.tmp is caught by *.TMP.
        assertTrue(selection.includesItem(paths.create("", "data", "sub", "report.doc")));
        assertFalse(selection.includesItem(paths.create("", "data", "sub", "scratch.tmp")));
        assertFalse(selection.includesItem(paths.create("", "data", "~lock")));
        assertTrue(selection.includesItem(paths.create("", "data", "keep.tmp")));
        assertTrue(selection.includesItem(paths.create("", "data", "logs", "app-12.log")));
        // app-x.log fails the regex, so the exclusion on logs decides; old/app-12.log matches but
        // sits one level deeper than the non-recursive filter reaches.
        assertFalse(selection.includesItem(paths.create("", "data", "logs", "app-x.log")));
        assertFalse(selection.includesItem(paths.create("", "data", "logs", "old", "app-12.log")));
        assertTrue(selection.includesItem(paths.create("", "data", "logs", "dump.bin")));
        // other.txt is outside every rule and is not included.
        assertFalse(selection.includesItem(paths.create("", "other.txt")));
    }

    @Test
    void patternsMatchTheWholeNameWithTheirCaseRule() {
        // ? stands for one character and * for any run, and the match must cover the whole name,
        // so *.c fails on x.c.bak; case-sensitive a?c* rejects ABC.txt.
        assertTrue(pattern(wildcard(true, "a?c*")).matches("abc.txt"));
        assertFalse(pattern(wildcard(true, "a?c*")).matches("ABC.txt"));
        assertFalse(pattern(wildcard(true, "*.c")).matches("x.c.bak"));
        // Parentheses are taken literally, not as regex grouping.
        assertTrue(pattern(wildcard(true, "(1).txt")).matches("(1).txt"));
        // This inverts a case-insensitive *.DOC, so a.doc is not matched and a.txt is.
        InvertedPattern inverted = new InvertedPattern();
        inverted.setPattern(wildcard(false, "*.DOC"));
        assertFalse(pattern(inverted).matches("a.doc"));
        assertTrue(pattern(inverted).matches("a.txt"));
    }

    /**
     * Converts the schema pattern and wraps it with the OptionalLong argument left empty;
     * recursive says whether folders below the rule's node are covered too.
     */
    private static ItemNameFilter filter(com.jalvelio.selection.schema.Pattern pattern, boolean recursive) {
        return new ItemNameFilter(OptionalLong.empty(), pattern(pattern), recursive);
    }

    /**
     * Conversion is a visitor: accept hands the concrete pattern to the converter, which keeps the
     * result, so getPattern is only read after accept.
     */
    private static Pattern pattern(com.jalvelio.selection.schema.Pattern pattern) {
        SchemaPatternConverter converter = new SchemaPatternConverter();
        pattern.accept(converter);
        return converter.getPattern();
    }

    /**
     * Each spec is one alternative, and a name matching any of them matches, as the ~lock and
     * scratch.tmp checks show.
     */
    private static WildcardPattern wildcard(boolean caseSensitive, String... specs) {
        WildcardPattern pattern = new WildcardPattern();
        pattern.setCaseSensitive(caseSensitive);
        pattern.getPattern().addAll(java.util.List.of(specs));
        return pattern;
    }

    private static RegexPattern regex(String regex) {
        RegexPattern pattern = new RegexPattern();
        pattern.setRegex(regex);
        return pattern;
    }
}
