/*
 * Lazily computes a value from a supplier on the first get and reuses it until reset clears it.
 */
package com.jalvelio.common.utils;

import java.util.function.Supplier;

public class EntityCacheProvider<T> {
    private T entity;
    private final Supplier<T> supplier;

    public EntityCacheProvider(Supplier<T> supplier) {
        this.supplier = supplier;
    }

    public T get() {
        // A null result is not cached, so the supplier is called again on the next get.
        if (this.entity == null) {
            this.entity = this.supplier.get();
        }
        return this.entity;
    }

    public void reset() {
        this.entity = null;
    }
}
