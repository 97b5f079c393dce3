package com.jalvelio.disk.unix;

import com.jalvelio.common.StringResource;

/**
 * Turns the tree paths of a Unix storage system into the host's paths, statting them through the
 * provider.
 */
public class UnixPathConverter {

    private final StringResource strRes;
    private final Stat.Provider statProvider;

    /**
     * Both are kept as given, without any null check.
     */
    public UnixPathConverter(StringResource strRes, Stat.Provider statProvider) {
        this.strRes = strRes;
        this.statProvider = statProvider;
    }
}
