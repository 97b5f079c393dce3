package com.jalvelio.shared.settings;

/**
 * The setting "wib.type": which volumes a Windows Image Backup takes. The UI stores the name of
 * the type.
 */
public class WibTypeSetting {

    /**
     * The UI stores the constant's name, so renaming a constant breaks stored settings.
     */
    public enum WibType {
        /**
         * No Windows Image Backup.
         */
        NONE,
        /**
         * The system state only.
         */
        SYSTEM_STATE,
        /**
         * Every volume critical to the system.
         */
        ALL_CRITICAL
    }
}
