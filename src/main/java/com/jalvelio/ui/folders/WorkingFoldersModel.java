package com.jalvelio.ui.folders;

import com.jalvelio.ui.options.models.LocalCopyUiModel;
import com.jalvelio.ui.settings.UiSettingsTransaction;

/**
 * The working folders a page shows, bound to the models where their locations are kept.
 */
public class WorkingFoldersModel {

    private UiSettingsTransaction settings;
    private LocalCopyUiModel localCopyUiModel;

    /**
     * Package-private, so models are made only through WorkingFoldersModelFactory, whose binder
     * then sets both fields.
     */
    WorkingFoldersModel() {
    }

    public void acceptModel(UiSettingsTransaction settings) {
        this.settings = settings;
    }

    public void acceptModel(LocalCopyUiModel localCopyUiModel) {
        this.localCopyUiModel = localCopyUiModel;
    }
}
