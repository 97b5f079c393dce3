/*
 * Exception raised when a backup is cancelled, built from a cancellation token. Its message
 * depends on the token's cancellation source: the storage platform gets its own localized text,
 * and every other source gets a generic formatted text that includes the source's value.
 */
package com.jalvelio.backup;

import com.jalvelio.common.CancellationSource;
import com.jalvelio.common.CancellationToken;
import com.jalvelio.common.StringResource;

import java.io.InterruptedIOException;

import javax.annotation.Nonnull;

/**
 * Signals that a backup was cancelled; the message names the source of the cancellation.
 */
public class BackupCancelledException extends InterruptedIOException {
    public BackupCancelledException(@Nonnull StringResource strRes, @Nonnull CancellationToken token) {
        super(getMessageForSource(token.getSource(), strRes));
    }

    private static String getMessageForSource(CancellationSource source, StringResource strRes) {
        switch(source) {
            case STORAGE_PLATFORM:
                return strRes.getString("the.backup.was.cancelled.on.the.storage.platform");
            default:
                return strRes.format("cancelled.by.0", source.toValue());
        }
    }
}
