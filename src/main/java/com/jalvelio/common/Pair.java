/*
 * Immutable pair of two values, either of which may be null, with value-based equals and hashCode.
 */
package com.jalvelio.common;

import java.util.Objects;

/**
 * Two values held together; equal when both values are equal.
 */
public final class Pair<L, R> {

    private final L left;
    private final R right;

    private Pair(L left, R right) {
        this.left = left;
        this.right = right;
    }

    public static <L, R> Pair<L, R> of(L left, R right) {
        return new Pair<>(left, right);
    }

    public L getLeft() {
        return left;
    }

    public R getRight() {
        return right;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compared with getClass, so only another Pair can be equal; Objects.equals handles null
        // values on either side.
        if (o == null || getClass() != o.getClass()) return false;
        Pair<?, ?> pair = (Pair<?, ?>) o;
        return Objects.equals(left, pair.left) && Objects.equals(right, pair.right);
    }

    @Override
    public int hashCode() {
        return Objects.hash(left, right);
    }

    @Override
    public String toString() {
        // Prints as (a, b), with a null value shown as null.
        return "(" + left + ", " + right + ")";
    }
}
