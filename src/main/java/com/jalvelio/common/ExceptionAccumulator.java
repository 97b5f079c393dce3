package com.jalvelio.common;

/**
 * Collects the exceptions of several attempts and throws them together on close: the first one,
 * with the later ones added as suppressed. Nothing is thrown when nothing was collected.
 */
public class ExceptionAccumulator<E extends Exception> implements AutoCloseable {

    private E first;

    public void accumulate(E e) {
        if (first == null) {
            first = e;
        } else {
            // Later exceptions ride along as suppressed, so none is lost when close throws only
            // the first.
            first.addSuppressed(e);
        }
    }

    @Override
    public void close() throws E {
        if (first != null) {
            E e = first;
            // Cleared before the throw, so a second close does nothing and the same exception is
            // never thrown twice.
            first = null;
            throw e;
        }
    }
}
