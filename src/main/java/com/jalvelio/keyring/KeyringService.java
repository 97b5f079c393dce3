/*
 * Plugs the keyring file into the metadata mechanism. metaData reads the still-encrypted keyring
 * bytes through KeyringIO and publishes them under the keyring.json tree path. restoreMetaData
 * passes saved entries, with that same path, to MetaDataUtils. The service always reports itself
 * as supported and enabled, whatever the store.
 */
package com.jalvelio.keyring;

import com.jalvelio.common.CancellationToken;
import com.jalvelio.common.meta.MetaDataItem;
import com.jalvelio.common.meta.MetaDataService;
import com.jalvelio.common.treepath.TreePath;
import com.jalvelio.common.treepath.TreePathFactory;
import com.jalvelio.settings.SettingStore;
import com.talrotro.meta.MetaDataUtils;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class KeyringService implements MetaDataService {

    private final KeyringIO keyringIO;
    private final TreePathFactory treePathFactory;
    private final MetaDataUtils metaDataUtils;

    @Autowired
    public KeyringService(KeyringIO keyringIO, TreePathFactory treePathFactory, MetaDataUtils metaDataUtils) {
        this.keyringIO = keyringIO;
        this.treePathFactory = treePathFactory;
        this.metaDataUtils = metaDataUtils;
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public boolean isEnabled(SettingStore store) {
        return true;
    }

    @Override
    public List<MetaDataItem> metaData(CancellationToken ignored) {
        // A missing or unreadable keyring yields an empty list instead of an error, and the bytes
        // published are the encrypted file content, not decrypted here.
        return keyringIO.getEncryptedBytes().map(e -> Collections.singletonList(new MetaDataItem(treePathFactory.create(KeyringMetaInfo.MODEL_NAME), e))).orElse(Collections.emptyList());
    }

    @Override
    public void restoreMetaData(Map<TreePath, byte[]> meta) {
        metaDataUtils.restoreMeta(meta, treePathFactory.create(KeyringMetaInfo.MODEL_NAME));
    }
}
