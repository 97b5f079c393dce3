/*
 * Filters a fixed list of metadata services, in list order, down to those that are supported, or
 * to those that are both supported and enabled for the given settings.
 */
package com.jalvelio.common.meta;

import com.jalvelio.settings.SettingStore;
import com.google.common.collect.Lists;

import java.util.List;

public class MetaDataServiceRegistry {
    private final List<MetaDataService> metaDataServices;

    /**
     * The list is stored by reference, so later changes the caller makes to it show up in the
     * queries.
     */
    public MetaDataServiceRegistry(List<MetaDataService> metaDataServices) {
        this.metaDataServices = metaDataServices;
    }

    public List<MetaDataService> allSupported() {
        List<MetaDataService> metaDataServices = Lists.newArrayList();
        for (MetaDataService metaDataService: this.metaDataServices) {
            if (metaDataService.isSupported()) {
                metaDataServices.add(metaDataService);
            }
        }
        return metaDataServices;
    }

    public List<MetaDataService> allEnabled(SettingStore settingStore) {
        List<MetaDataService> metaDataServices = Lists.newArrayList();
        // isEnabled is asked only of supported services. Each call builds a fresh list, so callers
        // may modify the result.
        for (MetaDataService metaDataService: this.allSupported()) {
            if (metaDataService.isEnabled(settingStore)) {
                metaDataServices.add(metaDataService);
            }
        }
        return metaDataServices;
    }
}
