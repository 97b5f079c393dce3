package com.jalvelio.backup;

import java.time.Instant;

public class BackupDate {

    private final Instant date;

    public BackupDate(Instant date) {
        this.date = date;
    }

    /**
     * @return The date in ISO-8601 form, such as 2024-05-01T10:15:30Z.
     */
    public String asString() {
        // This string also names the backup folder, which getBackups reads back with
        // Instant.parse.
        return date.toString();
    }

}
