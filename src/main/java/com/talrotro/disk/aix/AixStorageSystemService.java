/*
 * Builds AIX storage systems on demand. The constructor fixes one TreePathFactory and one
 * AixMountPointFinder that every storage system built later shares. Each getStorageSystem call
 * instead creates new mount input and output factories, a new StatProvider and new item readers
 * from the reader factories. Both getStorageSystem overloads synchronize on the service.
 */
package com.talrotro.disk.aix;

import com.jalvelio.common.StringResource;
import com.jalvelio.common.file.FileService;
import com.jalvelio.common.stream.DecoupledIOSettings;
import com.jalvelio.common.treepath.TreePath;
import com.jalvelio.common.treepath.TreePathFactory;
import com.jalvelio.disk.MountOutputFactory;
import com.jalvelio.disk.StorageSystem;
import com.jalvelio.disk.StorageSystemService;
import com.jalvelio.disk.unix.UnixContainerMetaReader;
import com.jalvelio.disk.unix.UnixItemMetaReader;
import com.jalvelio.disk.unix.UnixItemMetaReaderFactory;
import com.jalvelio.disk.unix.UnixMountInputFactory;
import com.jalvelio.disk.unix.output.FilesystemOps;
import com.jalvelio.disk.unix.output.UnixContainerMetaWriter;
import com.jalvelio.disk.unix.output.UnixItemMetaWriter;
import com.jalvelio.disk.unix.output.UnixMountOutputFactory;
import com.jalvelio.settings.SettingStore;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AixStorageSystemService implements StorageSystemService {

    private final TreePathFactory treePathFactory;
    private final List<UnixContainerMetaReader> containerMetaReaders;
    private final List<UnixItemMetaReader> itemMetaReaders;
    private final List<UnixItemMetaReaderFactory> itemMetaReaderFactories;
    private final List<UnixContainerMetaWriter> containerMetaWriters;
    private final List<UnixItemMetaWriter> itemMetaWriters;
    private final StringResource strRes;
    /**
     * One shared FileService instance serves the mount finder, the output factory and every
     * storage system.
     */
    private final FileService fileService = FileService.INSTANCE;
    private final DecoupledIOSettings decoupledIOSettings;
    private final AixMountPointFinder mountPointFinder;

    AixStorageSystemService(DecoupledIOSettings decoupledIOSettings,
                              List<UnixContainerMetaReader> containerMetaReaders,
                              List<UnixItemMetaReader> itemMetaReaders,
                              List<UnixItemMetaReaderFactory> itemMetaReaderFactories,
                              List<UnixContainerMetaWriter> containerMetaWriters,
                              List<UnixItemMetaWriter> itemMetaWriters,
                              StringResource strRes) {

        this.containerMetaReaders = containerMetaReaders;
        this.itemMetaReaders = itemMetaReaders;
        this.itemMetaReaderFactories = itemMetaReaderFactories;
        this.containerMetaWriters = containerMetaWriters;
        this.itemMetaWriters = itemMetaWriters;
        this.strRes = strRes;
        this.decoupledIOSettings = decoupledIOSettings;

        // Created once and returned by getTreePathFactory, so callers' paths and the mount
        // finder's paths come from the same factory.
        treePathFactory = new TreePathFactory(true);
        // Must follow the factory assignment, because the finder is built with that factory.
        mountPointFinder = new AixMountPointFinder(fileService, treePathFactory, strRes);
    }

    @Override
    public String getName() {
        return "aix";
    }

    @Override
    public TreePathFactory getTreePathFactory() {
        return treePathFactory;
    }

    /**
     * The overload without fake volume roots passes null for them.
     */
    @Override
    public synchronized StorageSystem getStorageSystem(SettingStore settingStore) {
        return getStorageSystem(settingStore, null);
    }

    @Override
    @SuppressFBWarnings("ST_WRITE_TO_STATIC_FROM_INSTANCE_METHOD")
    public synchronized StorageSystem getStorageSystem(SettingStore settingStore, Collection<TreePath> fakeVolumeRoots) {

        // The item readers are rebuilt for every storage system, so each gets fresh readers from
        // the factories.
        UnixMountInputFactory mountInputFactory = new UnixMountInputFactory(getItemMetaReaders(), strRes);
        mountInputFactory.setDecoupledIOSettings(decoupledIOSettings);
        // One StatProvider is shared by the output factory and the storage system, where it
        // reaches the path converter.
        StatProvider statProvider = new StatProvider();
        MountOutputFactory mountOutputFactory = new UnixMountOutputFactory(
                fileService, FilesystemOps.getDefaultFilesystemOps(strRes), statProvider,
                containerMetaWriters, itemMetaWriters);
        
        // Security information is always treated as accessible on AIX.
        return new AixStorageSystem(treePathFactory, fileService, statProvider, 
                mountPointFinder, /*securityInfoAccessible*/ true,
                mountInputFactory, mountOutputFactory, fakeVolumeRoots, containerMetaReaders, strRes);
    }

    /**
     * Copies the injected readers so adding factory-made readers never changes the field; injected
     * readers come first, then one new reader per factory in list order, so 2 readers and 3
     * factories give 5.
     */
    private List<UnixItemMetaReader> getItemMetaReaders() {
        List<UnixItemMetaReader> readers = new ArrayList<>(itemMetaReaders);
        for (UnixItemMetaReaderFactory factory : itemMetaReaderFactories) {
            readers.add(factory.create());
        }
        return readers;
    }

}
