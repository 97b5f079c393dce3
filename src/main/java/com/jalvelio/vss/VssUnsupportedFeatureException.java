package com.jalvelio.vss;

import com.jalvelio.vsstypes.VssException;

/**
 * Thrown when a component selected for backup uses a VSS feature that the backup cannot handle.
 */
public class VssUnsupportedFeatureException extends VssException {

    /**
     * The message names the component and the feature.
     */
    public VssUnsupportedFeatureException(String message) {
        super(message);
    }
}
