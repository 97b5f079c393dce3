package com.jalvelio.ui.restore.setup;

import com.jalvelio.common.StringResource;
import com.jalvelio.ui.AsyncRequestService;
import com.jalvelio.ui.RestService;
import com.jalvelio.ui.UiPreconditions;
import com.jalvelio.ui.app.UiDeveloperMode;
import com.jalvelio.ui.main.MainWindowHolder;
import com.jalvelio.ui.model.UiStyles;
import com.jalvelio.ui.restore.MirrorRestoreUIModel;
import com.google.common.eventbus.EventBus;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;

/**
 * The restore setup screen: its controller with the dialog and the service calls it drives. Lazy,
 * so that the dialog is made on the event thread by the main window that opens it.
 */
@Configuration
public class RestoreSetupConfig {

    /**
     * Lazy like the controller, so the service is made only when the restore setup is first
     * needed.
     */
    @Bean
    @Lazy
    RestoreSetupService restoreSetupService(RestService restService) {
        return new RestoreSetupService(restService);
    }

    @Bean
    @Lazy
    RestoreSetupController restoreSetupController(StringResource strRes, UiStyles uiStyles, MainWindowHolder mainWindowHolder,
            RestoreSetupService restoreSetupService, EventBus eventBus, AsyncRequestService asyncRequestService,
            UiPreconditions uiPreconditions, UiDeveloperMode uiDeveloperMode) {
        // The dialog and the controller refer to each other: the controller gets the view in its
        // constructor, and the view gets the controller just after.
        RestoreSetupDialog view = new RestoreSetupDialog(strRes, uiStyles, mainWindowHolder);
        RestoreSetupController controller = new RestoreSetupController(view, restoreSetupService, eventBus, asyncRequestService,
                uiPreconditions, uiDeveloperMode);
        view.setController(controller);
        // Must be set before restore() runs, because restore() reads the server from it.
        controller.setAlternateServer(new MirrorRestoreUIModel());
        return controller;
    }
}
