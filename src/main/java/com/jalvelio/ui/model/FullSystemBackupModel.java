package com.jalvelio.ui.model;

import org.springframework.stereotype.Component;

/**
 * Whether a full-system backup covers a feature. The client's backup modes hold none that backs
 * up a whole system, so no feature is covered.
 */
@Component
public class FullSystemBackupModel {

    public boolean isFeatureIncluded() {
        // Always false, so callers never treat a feature as covered by a full-system backup.
        return false;
    }
}
