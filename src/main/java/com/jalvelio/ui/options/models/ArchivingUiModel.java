package com.jalvelio.ui.options.models;

import org.springframework.stereotype.Component;

/**
 * The model of the archiving page. The client has no archiving: no part of the service offers it
 * and no licence is for it, so the page is not offered.
 */
@Component
public class ArchivingUiModel {

    /**
     * Both are constant false, whatever the settings or licences of the account hold.
     */
    public boolean isSupported() {
        return false;
    }

    public boolean isLicensed() {
        return false;
    }
}
