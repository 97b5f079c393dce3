// Stand-in for the backup engine: one value of the extra data kept with an index header or entry.
package com.jalvelio.common.extra;

public class ExtraData {

    private final String text;

    public ExtraData(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

}
