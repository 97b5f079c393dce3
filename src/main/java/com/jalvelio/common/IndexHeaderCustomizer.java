package com.jalvelio.common;

import com.jalvelio.common.extra.ExtraMap;
import com.jalvelio.indexio.ExtraKeyInfo;
import com.google.common.collect.ImmutableList;

/**
 * Adds extra data to an index header. The keys and data are expected to correspond.
 */
public interface IndexHeaderCustomizer {

    /**
     * Add any additional extra data entries to the index header.
     *
     * @return Must contain unique entries not present in the default extra data list.
     */
    ImmutableList<ExtraKeyInfo> getKeys();

    /**
     * @return Data to append to the index header.
     */
    ExtraMap getData();

}
