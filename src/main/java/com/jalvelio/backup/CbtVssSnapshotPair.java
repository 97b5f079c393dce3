/*
 * Pairs the current backup's snapshot id with the previous backup's snapshot id, which is
 * optional. The previous id is read from the extra data in the header of the previous backup's
 * index. The factory methods return empty when there is no current snapshot, and leave the
 * previous id unset when there is no previous index or no id entry.
 */
package com.jalvelio.backup;

import com.jalvelio.common.extra.ExtraData;
import com.jalvelio.common.extra.ExtraMap;
import com.jalvelio.indexio.IndexSequentialReader;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Supplier;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class CbtVssSnapshotPair {
    private final UUID from;
    private final UUID to;

    private CbtVssSnapshotPair(@Nullable UUID from, UUID to) {
        this.from = from;
        this.to = to;
    }

    Optional<UUID> getFrom() { return Optional.ofNullable(from); }
    UUID getTo() { return to; }

    static CbtVssSnapshotPair create(Optional<UUID> previousBackupSnapshotId, UUID currentBackupSnapshotId) {
        return new CbtVssSnapshotPair(previousBackupSnapshotId.orElse(null), currentBackupSnapshotId);
    }

    /**
     * Returns empty only when the supplier gives no current id. A null previous reader still
     * yields a pair, just without a previous snapshot, and the CBT supplier then treats that pair
     * as disabled.
     */
    static Optional<CbtVssSnapshotPair> create(
            @Nullable IndexSequentialReader previousBackupIndexReader,
            Supplier<Optional<UUID>> currentBackupSnapshotIdSupplier) throws IOException {

        Optional<UUID> optionalCurrentBackupSnapshotId = currentBackupSnapshotIdSupplier.get();
        if(optionalCurrentBackupSnapshotId.isPresent()) {
            UUID currentBackupVssSnapshotId = optionalCurrentBackupSnapshotId.get();
            ExtraMap previousBackupExtraData = extractExtra(previousBackupIndexReader).orElse(null);
            return Optional.of(create(previousBackupExtraData, currentBackupVssSnapshotId));
        }

        return Optional.empty();
    }

    static CbtVssSnapshotPair create(
            @Nullable ExtraMap previousBackupExtraMap,
            @Nonnull UUID currentBackupSnapshotId) {

        UUID previousBackupSnapshotId =
                Optional.ofNullable(previousBackupExtraMap)
                        .flatMap(CbtVssSnapshotPair::makeSnapshotIdFromExtraMap)
                        .orElse(null);

        return new CbtVssSnapshotPair(
                previousBackupSnapshotId,
                currentBackupSnapshotId);
    }

    private static Optional<ExtraMap> extractExtra(
            @Nullable IndexSequentialReader previousBackupIndexReader) throws IOException {

        // A reader that is present must have a header; a null header throws NullPointerException
        // rather than being treated as no previous backup.
        return previousBackupIndexReader != null ?
                Optional.of(
                        Preconditions.checkNotNull(previousBackupIndexReader.header()).getExtra()) :
                Optional.empty();
    }

   /**
    * A missing entry gives an empty result, while text that is not a valid UUID makes
    * UUID.fromString throw IllegalArgumentException.
    */
   private static Optional<UUID> makeSnapshotIdFromExtraMap(@Nonnull ExtraMap extraMap) {
        return Optional.ofNullable(extraMap.get("WIN32_VSS_SHADOW_COPY_ID"))
                .map(ExtraData::getText)
                .map(UUID::fromString);
    }
}
