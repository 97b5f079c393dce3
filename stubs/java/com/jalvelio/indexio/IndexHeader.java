// Stand-in for the backup engine: the header of a backup index, holding its extra data.
package com.jalvelio.indexio;

import com.jalvelio.common.extra.ExtraMap;

public class IndexHeader {

    private final ExtraMap extra;

    public IndexHeader(ExtraMap extra) {
        this.extra = extra;
    }

    public ExtraMap getExtra() {
        return extra;
    }

}
