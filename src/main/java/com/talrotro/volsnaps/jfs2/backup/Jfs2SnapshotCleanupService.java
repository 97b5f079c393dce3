/*
 * Deletes every JFS2 snapshot that jfs2.getSnapshots() reports, and logs the start, each deletion
 * or failure, and the completion through localized message keys. A failure to delete one snapshot
 * is logged and the loop moves on. A failure to list the snapshots ends the pass. The service is
 * registered as a Spring bean only when AixCondition matches.
 */
package com.talrotro.volsnaps.jfs2.backup;

import com.jalvelio.common.StringResource;
import com.jalvelio.config.AixCondition;
import com.talrotro.volsnaps.jfs2.backup.jfs2.Jfs2;
import com.talrotro.volsnaps.jfs2.backup.jfs2.Jfs2Exception;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Conditional;
import org.springframework.stereotype.Service;

@Service
@Conditional(AixCondition.class)
class Jfs2SnapshotCleanupService {
	private static final Logger LOGGER = LoggerFactory.getLogger(Jfs2SnapshotCleanupService.class);

	private final Jfs2 jfs2;

	private final StringResource strRes;

	@Autowired
	Jfs2SnapshotCleanupService(final Jfs2 jfs2, final StringResource strRes) {
		this.jfs2 = jfs2;
		this.strRes = strRes;
	}

	void cleanup() {
		LOGGER.info(strRes.getString("jfs2.snapshot.cleanup.started"));

		try {
			// The inner try keeps one failed delete from stopping the rest. The outer catch
			// handles errors from listing the snapshots.
			jfs2.getSnapshots().forEach(snapshot -> {
				try {
					snapshot.delete();
					LOGGER.info(strRes.format("jfs2.snapshot.of.0.deleted",
							snapshot.getVolume().getMountPoint()));
				} catch (Jfs2Exception e) {
					// The mount point is read again on the error path so the log names the
					// snapshot that failed.
					LOGGER.error(strRes.format("jfs2.error.deleting.snapshot.of.0",
							snapshot.getVolume().getMountPoint()), e);
				}
			});
		} catch (Jfs2Exception ex) {
			LOGGER.error(strRes.getString("jfs2.error.enumerating.snapshots"), ex);
		}

		// Completion is logged even after a listing failure, so the started and completed messages
		// always appear as a pair.
		LOGGER.info(strRes.getString("jfs2.snapshot.cleanup.completed"));
	}
}
