/*
 * Functional source of metadata items, with factories for empty, fixed and lazily computed
 * sources, plus concat to chain two sources.
 */
package com.jalvelio.common.meta;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import java.util.Collections;
import java.util.function.Supplier;

public interface MetaDataItemsSource {

    Iterable<MetaDataItem> getMetaDataItems();

    static MetaDataItemsSource empty() {
        return Collections::emptyList;
    }

    /**
     * The array is copied once, so later changes to it do not affect the source.
     * ImmutableList.copyOf rejects null elements.
     */
    static MetaDataItemsSource constant(MetaDataItem... items) {
        ImmutableList<MetaDataItem> list = ImmutableList.copyOf(items);
        return () -> list;
    }

    /**
     * The supplier runs again on every getMetaDataItems, so its value is never cached.
     */
    static MetaDataItemsSource lazy(Supplier<MetaDataItem> item) {
        return () -> Collections.singletonList(item.get());
    }

    static MetaDataItemsSource constant(Iterable<MetaDataItem> items) {
        ImmutableList<MetaDataItem> list = ImmutableList.copyOf(items);
        return () -> list;
    }

    /**
     * Both sources are asked for items only when the combined source is, and again each time it
     * is. Iteration yields this source's items first.
     */
    default MetaDataItemsSource concat(MetaDataItemsSource other) {
        return () -> Iterables.concat(getMetaDataItems(), other.getMetaDataItems());
    }
}
