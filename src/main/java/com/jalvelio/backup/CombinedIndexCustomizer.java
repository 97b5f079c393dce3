/*
 * Joins several index customizers into one, so that callers can treat them as a single customizer.
 * Each call asks every customizer in list order with the same arguments. The header customizers
 * must come from at most one of them, while the rewrite functions of all of them are chained into
 * one function. The list is kept as given and is never changed afterwards.
 */
package com.jalvelio.backup;

import com.jalvelio.common.IndexCustomizer;
import com.jalvelio.common.IndexHeaderCustomizer;
import com.jalvelio.common.treepath.TreePath;
import com.jalvelio.index.IndexEntry;
import com.jalvelio.indexio.IndexHeader;
import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import java.util.Optional;
import java.util.stream.Collectors;

public class CombinedIndexCustomizer implements IndexCustomizer {

    private final ImmutableList<IndexCustomizer> customizers;

    public CombinedIndexCustomizer(ImmutableList<IndexCustomizer> customizers) {
        this.customizers = customizers;
    }

    /**
     * @return The header customizer of the one customizer that has one.
     * @throws IllegalArgumentException when more than one has one
     */
    @Override
    public Optional<IndexHeaderCustomizer> createIndexHeaderCustomizer(TreePath treePath, Optional<IndexHeader> sibling) {
        // getOnlyElement with a null default gives null when no customizer offers a header
        // customizer, which ofNullable turns into an empty Optional; with two or more offers it
        // throws IllegalArgumentException.
        return Optional.ofNullable(Iterables.getOnlyElement(customizers.stream()
                .map(customizer -> customizer.createIndexHeaderCustomizer(treePath, sibling))
                .flatMap(Optional::stream)
                .collect(Collectors.toList()), null));
    }

    /**
     * @return The rewrite functions of the customizers, applied in their order.
     */
    @Override
    public Optional<Function<IndexEntry, IndexEntry>> createRewriteFunction(IndexHeader sibling) {
        // Customizers that return no function are skipped, and when none returns one the result is
        // empty; compose(then, first) runs first before then, so for customizers A and B an entry
        // becomes B(A(entry)).
        return customizers.stream()
                .map(customizer -> customizer.createRewriteFunction(sibling))
                .flatMap(Optional::stream)
                .reduce((first, then) -> Functions.compose(then, first));
    }

}
