/*
 * Checks the VSS enum lookups: fromCode maps known codes such as 2 and 7 to their constants and
 * throws IllegalStateException for the unmapped codes tried, 99, 9 and -1. fromName finds FULL
 * from lowercase full and returns it in an Optional.
 */
package com.jalvelio.vsstypes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class VssCodesTest {

    @Test
    void knownCodesMapAndUnknownCodesAreRejected() {
        assertEquals(VssBackupType.INCREMENTAL, VssBackupType.fromCode(2));
        assertThrows(IllegalStateException.class, () -> VssBackupType.fromCode(99));
        assertThrows(IllegalStateException.class, () -> VssRestoreMethodType.fromCode(9));
        assertThrows(IllegalStateException.class, () -> VssProviderType.fromCode(-1));
        assertEquals(VssUsageType.VSS_UT_OTHER, VssUsageType.fromCode(7));
        assertEquals(VssBackupType.FULL, VssBackupType.fromName("full").get());
    }
}
