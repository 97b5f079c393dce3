package com.jalvelio.disk;

import com.jalvelio.common.treepath.TreePath;
import com.jalvelio.common.treepath.TreePathFactory;
import com.jalvelio.settings.SettingStore;

import java.util.Collection;

/**
 * Gives the storage system of this machine's platform.
 */
public interface StorageSystemService {

    String getName();

    /**
     * The factory of the tree paths of the storage systems given here.
     */
    TreePathFactory getTreePathFactory();

    StorageSystem getStorageSystem(SettingStore settingStore);

    /**
     * The storage system, with these folders added as volumes of their own besides the mount points;
     * null adds none.
     */
    StorageSystem getStorageSystem(SettingStore settingStore, Collection<TreePath> fakeVolumeRoots);
}
