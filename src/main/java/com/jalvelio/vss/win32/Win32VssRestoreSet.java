/*
 * Carries one VSS restore through its writer notifications, using the backup object prepared by
 * Win32VssClient. start prepares output locations, sends pre-restore, gathers writer status, then
 * checks writers and their components for failures; done does the same around post-restore, and
 * abort sends post-restore only if done has not. Each check logs every failing writer or component
 * and hands it to the issue handler, then throws one VssException whose text depends on whether
 * one or several failed. The status map from the writer check supplies writer names to the
 * component check.
 */
package com.jalvelio.vss.win32;

import com.jalvelio.common.CancellationSource;
import com.jalvelio.common.CancellationToken;
import com.jalvelio.common.StringResource;
import com.jalvelio.common.issue.Issue;
import com.jalvelio.common.issue.IssueHandler;
import com.jalvelio.vss.VssRestoreSet;
import com.jalvelio.vss.VssWriterComponentId;
import com.jalvelio.vss.selection.VssComponentRestoreSet;
import com.jalvelio.vsstypes.VssException;
import com.jalvelio.vsstypes.VssFileRestoreStatus;
import com.jalvelio.vsstypes.VssWriterId;
import com.google.common.base.Preconditions;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;

import java.text.MessageFormat;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Win32VssRestoreSet implements VssRestoreSet {

	/**
	 * Maps a writer id to the name shown in component error messages.
	 */
	private interface WriterNameLookup {

		String getWriterName(VssWriterId writerId);
	}

	private static final Logger LOGGER = LoggerFactory.getLogger(Win32VssRestoreSet.class);

	private final StringResource strRes;
	private final VssErrorSupport errorSupport;
	private final IssueHandler issueHandler;

	private final Win32VssBackupComponents backup;
	private final VssComponentRestoreSet componentSet;
	/**
	 * Set by done before post-restore is sent; abort reads it so post-restore is not sent twice.
	 */
	private boolean postRestoreCalled;

	Win32VssRestoreSet(
			StringResource strRes,
			IssueHandler issueHandler,
			Win32VssBackupComponents backup,
			VssComponentRestoreSet componentSet) {
		this.strRes = strRes;
		this.errorSupport = new VssErrorSupport(strRes);
		this.issueHandler = issueHandler;
		this.backup = backup;
		this.componentSet = componentSet;
	}

	/**
	 * Returns a lazy Guava view that maps each entry to its component id on iteration;
	 * subcomponent ids are not included.
	 */
	@Override
	public Iterable<VssWriterComponentId> getExplicitlyIncludedComponents() {
		return Iterables.transform(
				this.componentSet.getComponents(),
				VssComponentRestoreSet.Entry::getComponentId);
	}

	@Override
	public void setFileRestoreStatus(VssWriterComponentId componentId, VssFileRestoreStatus status) {

		LOGGER.debug("Component '{}' restore status set to '{}'.", componentId, status);

		this.backup.setFileRestoreStatus(componentId, status);
	}

	/**
	 * Every restore service prepares output locations for all components before pre-restore. A
	 * cancelled token after pre-restore or after status gathering returns silently with no checks;
	 * otherwise a writer failure throws before any component is examined.
	 */
	@Override
	public void start(CancellationToken cancellationToken) {

		LOGGER.debug("Preparing output file locations");

		this.componentSet.getRestoreVssComponentServices()
				.forEach(service -> service.prepareComponentOutputLocation(
						this.componentSet.getComponents()));

		LOGGER.debug("Preparing for vss restore.");

		this.backup.preRestore(cancellationToken);
		if (cancellationToken.isCancelled()) {
			return;
		}

		LOGGER.debug("Gathering writer status.");

		this.backup.gatherWriterStatus(cancellationToken);
		if (cancellationToken.isCancelled()) {
			return;
		}

		Map<VssWriterId, VssWriterStatus> writers =
				checkWriterStatusForErrorMessages(
						this.issueHandler,
						"vss.error.unexpected.writer.state.while.preparing.for.restore",
						"vss.a.writer.failed.while.preparing.for.restore",
						"vss.0.writers.failed.while.preparing.for.restore");

		checkWriterComponentsForErrorMessages(
				this.issueHandler,
				"writer.0.component.1.failed.with.2.while.preparing.for.restore",
				"vss.a.component.failed.while.preparing.for.restore",
				"vss.0.components.failed.while.preparing.for.restore",
				getWriterNameLookup(writers),
				Win32VssWriterComponent::getPreRestoreFailureMsg);
	}

	/**
	 * Stores each status by writer id, so a later duplicate id overwrites an earlier one, and
	 * counts writers not in VSS_WS_STABLE. For example, three unstable writers log three issues
	 * and then throw the multiple-writer text formatted with 3; exactly one throws the
	 * single-writer text; none returns the map, which is therefore returned only when all writers
	 * are stable.
	 */
	private Map<VssWriterId, VssWriterStatus> checkWriterStatusForErrorMessages(
			IssueHandler issues,
			String specificWriterErrorKey,
			String singleWriterErrorKey,
			String multipleWriterErrorKey) {

		LOGGER.debug("Checking writer status for error messages.");

		int writerErrorCount = 0;
		Map<VssWriterId, VssWriterStatus> writers = Maps.newHashMap();
		int writerStatusCount = this.backup.getWriterStatusCount();
		for (int i = 0; i < writerStatusCount; i++) {

			VssWriterStatus status = this.backup.getWriterStatus(i);

			writers.put(status.getWriterId(), status);

			if (status.getWriterState() != VssWriterState.VSS_WS_STABLE) {
				writerErrorCount += logWriterIssue(issues, status, specificWriterErrorKey);
			}
		}

		if (writerErrorCount == 1) {
			throw new VssException(this.strRes.getString(singleWriterErrorKey));
		} else if (writerErrorCount > 1) {
			throw new VssException(MessageFormat.format(
					this.strRes.getString(multipleWriterErrorKey),
					writerErrorCount));
		}

		return writers;
	}

	/**
	 * Returns 0 or 1 so the caller can sum failures; an unstable writer's issue is logged, passed
	 * to the handler, and may add the extra line from logDfsIssueIfPresent.
	 */
	private int logWriterIssue(IssueHandler issues, VssWriterStatus status, String errorKey) {

		if (status.getWriterState() == VssWriterState.VSS_WS_STABLE) {
			return 0;
		}

		Issue issue = this.errorSupport.newWriterStatusError(status, errorKey);
		LOGGER.error(issue.format(this.strRes));

		issues.handle(issue);
		logDfsIssueIfPresent(status);

		return 1;
	}

	/**
	 * Logs one extra error line when the writer's class id matches the fixed id below; no issue is
	 * raised for it.
	 */
	private void logDfsIssueIfPresent(VssWriterStatus status) {

		if (status.getClassId().equals(UUID.fromString("473d2324-2707-761b-3395-357a00ebeb88"))) {

			LOGGER.error(this.strRes.getString("writer.dfs.prerestore.error.faq"));
		}
	}

	/**
	 * Returns at once when cancelled, leaving postRestoreCalled false so a later abort still sends
	 * post-restore.
	 */
	@Override
	public void done(CancellationToken cancellationToken) {

		if (cancellationToken.isCancelled()) {
			return;
		}

		LOGGER.debug("Completed restore, notifying vss.");

		// Set before postRestore runs, so if postRestore or the checks after it throw, abort does
		// not send post-restore again.
		this.postRestoreCalled = true;
		this.backup.postRestore(cancellationToken);
		this.backup.gatherWriterStatus(cancellationToken);

		Map<VssWriterId, VssWriterStatus> writers = checkWriterStatusForErrorMessages(
				this.issueHandler,
				"vss.error.unexpected.writer.state.while.shutting.down.restore",
				"vss.a.writer.failed.while.shutting.down.restore",
				"vss.0.writers.failed.while.shutting.down.restore");

		checkWriterComponentsForErrorMessages(
				this.issueHandler,
				"writer.0.component.1.failed.with.2.while.shutting.down.restore",
				"vss.a.component.failed.while.shutting.down.restore",
				"vss.0.components.failed.while.shutting.down.restore",
				getWriterNameLookup(writers),
				Win32VssWriterComponent::getPostRestoreFailureMsg);
	}

	/**
	 * Skipped once done has reached post-restore; otherwise post-restore is sent with
	 * CancellationToken.DISABLED, and source is not read.
	 */
	@Override
	public void abort(CancellationSource source) {

		if (this.postRestoreCalled) {
			return;
		}

		LOGGER.debug("Aborted restore, notifying vss.");
		this.backup.postRestore(CancellationToken.DISABLED);
	}

	/**
	 * Names come from the status map; an id missing from it gets the formatted writer.name.unknown
	 * text with its class and instance ids, used only as text and not reported as an issue.
	 */
	private WriterNameLookup getWriterNameLookup(Map<VssWriterId, VssWriterStatus> writers) {
		return writerId -> {
			if (writers.containsKey(writerId)) {
				LOGGER.debug("Writer {} name resolved from writer status", writerId);
				return writers.get(writerId).getWriterName();
			} else {
				LOGGER.debug("Writer {} name could not be resolved from writer status", writerId);
				return Issue.error(
						"writer.name.unknown.0.1",
						writerId.getClassId().toString(),
						writerId.getInstanceId().toString()).format(this.strRes);
			}
		};
	}

	/**
	 * Walks each writer's components by index and closes each writer wrapper before the next;
	 * componentCheck supplies the pre- or post-restore failure message. Failures are summed across
	 * all writers and produce one exception at the end, single or multiple as in the writer check.
	 */
	private void checkWriterComponentsForErrorMessages(
			IssueHandler issues,
			String specificComponentErrorKey,
			String singleComponentErrorKey,
			String multipleComponentErrorKey,
			WriterNameLookup writerNameLookup,
			Function<Win32VssWriterComponent, Optional<String>> componentCheck) {

		LOGGER.debug("Checking writer components for error messages.");

		int componentErrorCount = 0;
		int writerComponentsCount = this.backup.getWriterComponentsCount();
		for (int writerIndex = 0; writerIndex < writerComponentsCount; writerIndex++) {

			LOGGER.debug("Get writer components {}", writerIndex);
			try (Win32VssWriterComponents writer =
					this.backup.getWriterComponents(writerIndex)) {

				LOGGER.debug("Examine writer components {}", writerIndex);
				String writerName = writerNameLookup.getWriterName(writer.getWriterId());
				componentErrorCount += logComponentIssues(
						issues,
						writer,
						writerName,
						specificComponentErrorKey,
						componentCheck);

				LOGGER.debug("Done with writer components {}", writerIndex);
			}

			LOGGER.debug("Released writer components {}", writerIndex);
		}

		if (componentErrorCount == 1) {
			throw new VssException(this.strRes.getString(singleComponentErrorKey));
		} else if (componentErrorCount > 1) {
			throw new VssException(MessageFormat.format(
					this.strRes.getString(multipleComponentErrorKey),
					componentErrorCount));
		}
	}

	/**
	 * Each component wrapper is closed right after its check; the result is the number of
	 * components whose check produced a message.
	 */
	private int logComponentIssues(
			IssueHandler issues,
			Win32VssWriterComponents writer,
			String writerName,
			String errorKey,
			Function<Win32VssWriterComponent, Optional<String>> componentCheck) {

		Preconditions.checkNotNull(issues, "issues");
		Preconditions.checkNotNull(writer, "writer");
		Preconditions.checkNotNull(writerName, "writerName");

		int errors = 0;
		int componentCount = writer.getComponentCount();
		for (int componentIndex = 0; componentIndex < componentCount; componentIndex++) {

			try (Win32VssWriterComponent component = writer.getComponent(componentIndex)) {

				errors += logComponentIssue(issues, writerName, component, errorKey, componentCheck);
			}
		}

		return errors;
	}

	private int logComponentIssue(
			IssueHandler issues,
			String writerName,
			Win32VssWriterComponent component,
			String errorKey,
			Function<Win32VssWriterComponent, Optional<String>> componentCheck) {

		// An empty Optional means the component did not fail at this stage.
		Optional<String> failureMsg = componentCheck.apply(component);
		if (!failureMsg.isPresent()) {
			return 0;
		}

		// The fatal issue's arguments are the writer name, the component name and the failure
		// text, in that order.
		Issue issue = Issue.fatal(
				errorKey,
				writerName,
				component.getComponentName().get(),
				failureMsg.get());

		LOGGER.error(issue.format(this.strRes));
		issues.handle(issue);

		return 1;
	}
}
