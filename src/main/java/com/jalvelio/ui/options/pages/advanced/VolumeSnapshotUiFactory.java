package com.jalvelio.ui.options.pages.advanced;

import com.jalvelio.common.StringResource;
import com.jalvelio.ui.AsyncRequestService;
import com.jalvelio.ui.app.UiDeveloperMode;
import com.jalvelio.ui.model.UiStyles;
import com.jalvelio.ui.options.models.AdvancedPageUiModel;
import com.jalvelio.ui.options.models.LocalCopyUiModel;
import com.jalvelio.ui.settings.UiSettingsTransaction;
import com.jalvelio.ui.settings.UiVssProviderIdSetting;

/**
 * Makes the volume snapshot options of the advanced page. What they hold is not in this client.
 */
public class VolumeSnapshotUiFactory {

    /**
     * An instance keeps none of these arguments and holds no state, so every instance behaves the
     * same.
     */
    public VolumeSnapshotUiFactory(StringResource strRes, UiStyles uiStyles, UiSettingsTransaction settings,
            UiVssProviderIdSetting uiVssProviderIdSetting, AdvancedPageUiModel advancedPageUiModel,
            LocalCopyUiModel localCopyUiModel, UiDeveloperMode uiDeveloperMode, AsyncRequestService asyncRequestService) {
    }
}
