package com.jalvelio.vss.win32;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

/**
 * Stand-in for the COM object IVssEnumObject: hands out the handles of the objects a query found,
 * one at a time. Closing it releases the handles not handed out.
 */
public class VssEnumObject implements AutoCloseable {

    private final Deque<Long> handles;

    VssEnumObject(List<Long> handles) {
        this.handles = new ArrayDeque<>(handles);
    }

    public boolean hasNext() {
        return !handles.isEmpty();
    }

    /**
     * When empty this throws NoSuchElementException, where IVssEnumObject::Next returns S_FALSE.
     */
    public long next() {
        return handles.removeFirst();
    }

    @Override
    public void close() {
        handles.forEach(Win32Services.INSTANCE::releaseComObject);
        handles.clear();
    }
}
