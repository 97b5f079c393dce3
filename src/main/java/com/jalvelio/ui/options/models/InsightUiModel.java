package com.jalvelio.ui.options.models;

import org.springframework.stereotype.Component;

/**
 * The model of the insight page. No licence of the client is for insight, so the page is not
 * offered.
 */
@Component
public class InsightUiModel {

    /**
     * This is constant false, whatever licences the account holds.
     */
    public boolean isLicensed() {
        return false;
    }
}
