/*
 * Contract for a service that can be supported and enabled by settings, collects metadata items
 * under a cancellation token, and restores metadata from bytes keyed by tree path.
 */
package com.jalvelio.common.meta;

import com.jalvelio.common.CancellationToken;
import com.jalvelio.common.treepath.TreePath;
import com.jalvelio.settings.SettingStore;

import java.util.List;
import java.util.Map;

public interface MetaDataService {
    boolean isSupported();
    boolean isEnabled(SettingStore settingStore);
    List<MetaDataItem> metaData(CancellationToken cancellationToken);
    void restoreMetaData(Map<TreePath, byte[]> metaData);
}
