/*
 * Pairs a byte array with an OracleRmanOnDiskSettings. The array is stored and returned without
 * copying, which the two SpotBugs suppressions permit, so writes through getContent reach the
 * holder.
 */
package com.jalvelio.orarman.settings;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

public class OracleRmanOnDiskSettingsHolder {

    private final byte[] content;
    private final OracleRmanOnDiskSettings settings;

    @SuppressFBWarnings("EI_EXPOSE_REP2")
    OracleRmanOnDiskSettingsHolder(byte[] content, OracleRmanOnDiskSettings settings) {
        this.content = content;
        this.settings = settings;
    }

    @SuppressFBWarnings("EI_EXPOSE_REP")
    public byte[] getContent() {
        return content;
    }

    public OracleRmanOnDiskSettings getSettings() {
        return settings;
    }
}
