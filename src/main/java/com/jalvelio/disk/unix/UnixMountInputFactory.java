package com.jalvelio.disk.unix;

import com.jalvelio.common.StringResource;
import com.jalvelio.common.stream.DecoupledIOSettings;
import com.jalvelio.disk.MountInputFactory;

import java.util.List;

/**
 * Makes the readers of the entries under the mount points of a Unix storage system, with these
 * item metadata readers.
 */
public class UnixMountInputFactory implements MountInputFactory {

    private final List<UnixItemMetaReader> itemMetaReaders;
    private final StringResource strRes;
    /**
     * Not final: it stays null until setDecoupledIOSettings is called.
     */
    private DecoupledIOSettings decoupledIOSettings;

    /**
     * The list is kept as passed, not copied, so later changes to it are seen here.
     */
    public UnixMountInputFactory(List<UnixItemMetaReader> itemMetaReaders, StringResource strRes) {
        this.itemMetaReaders = itemMetaReaders;
        this.strRes = strRes;
    }

    public void setDecoupledIOSettings(DecoupledIOSettings decoupledIOSettings) {
        this.decoupledIOSettings = decoupledIOSettings;
    }
}
