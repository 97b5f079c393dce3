/*
 * Makes the advanced page of the options dialog. getFactory returns a factory tied to
 * ADVANCED_PAGE and to a title read from the string resources. Each createPanel call builds a new
 * page from the request service. The page inherits load, save, validate and enable steps that do
 * nothing, so it adds nothing to what the dialog saves on OK.
 */
package com.jalvelio.ui.options.pages.advanced;

import com.jalvelio.common.StringResource;
import com.jalvelio.common.format.ByteSizeFormatter;
import com.jalvelio.ui.AsyncRequestService;
import com.jalvelio.ui.folders.ChangeFileLocationEditor;
import com.jalvelio.ui.folders.WorkingFoldersModel;
import com.jalvelio.ui.options.AbstractOptionPageFactory;
import com.jalvelio.ui.options.AbstractOptionsPage;
import com.jalvelio.ui.options.OptionPageId;
import com.jalvelio.ui.options.OptionPanelFactory;
import com.jalvelio.ui.options.TitleOnlyOptionsPage;
import com.jalvelio.ui.options.models.AdvancedPageUiModel;
import com.jalvelio.ui.settings.UiInstantDataServiceInstallFSRBackupSetting;
import com.jalvelio.ui.settings.UiSettingsTransaction;

/**
 * The advanced page. What it holds is not in this client, so it shows its title only.
 */
public class AdvancedPage extends TitleOnlyOptionsPage {

    /**
     * Private, so pages come only from the factory's createPanel.
     */
    private AdvancedPage(AsyncRequestService asyncRequestService) {
        super(asyncRequestService);
    }

    /**
     * Unlike the other page factories, the string resources come first here and the request
     * service second, so callers must keep that order.
     */
    public static OptionPanelFactory getFactory(final StringResource strRes,
                                                final AsyncRequestService asyncRequestService,
                                                final boolean exchangeRunning,
                                                final UiSettingsTransaction settings,
                                                final AdvancedPageUiModel advancedPageUiModel,
                                                final WorkingFoldersModel workingFoldersModel,
                                                final UiInstantDataServiceInstallFSRBackupSetting uiInstantDataServiceInstallFSRBackupSetting,
                                                final ChangeFileLocationEditor changeFileLocationEditor,
                                                final ByteSizeFormatter byteSizeFormatter,
                                                final VolumeSnapshotUiFactory volumeSnapshotUiFactory) {
        // The title is read once, as getFactory runs.
        return new AbstractOptionPageFactory(OptionPageId.ADVANCED_PAGE, strRes.getString("ui.options.advanced.page.title")) {
            @Override
            public AbstractOptionsPage createPanel() {
                return new AdvancedPage(asyncRequestService);
            }
        };
    }
}
