// Stand-in for the backup engine: hands out the item ids of an index, counting from 0.
package com.jalvelio.backup.payload;

public class IntCounter {

    private int value;

    public int get() {
        return value;
    }

    public int getAndIncrement() {
        return value++;
    }
}
