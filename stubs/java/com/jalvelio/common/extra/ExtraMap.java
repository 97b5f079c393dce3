// Stand-in for the backup engine: the extra data of an index header or entry, by key.
package com.jalvelio.common.extra;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

import javax.annotation.Nullable;

public class ExtraMap {

    public static final ExtraMap EMPTY = new ExtraMap(ImmutableMap.of());

    private final ImmutableMap<String, ExtraData> data;

    public ExtraMap(Map<String, ExtraData> data) {
        this.data = ImmutableMap.copyOf(data);
    }

    /**
     * @return The data under the key, null when there is none.
     */
    @Nullable
    public ExtraData get(String key) {
        return data.get(key);
    }

    public ImmutableMap<String, ExtraData> asMap() {
        return data;
    }

}
