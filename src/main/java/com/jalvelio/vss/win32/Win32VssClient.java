/*
 * Drives one VSS session for backup or restore through a Win32VssBackupComponents object.
 * initialize sets up COM, then initializeForBackup or initializeForRestore creates the backup
 * object and records whether writers take part. Later calls read writer metadata, components and
 * providers from that object, add the selected components and start the snapshot set (optionally
 * inside a retry scope), or select components for restore and hand the object to a
 * Win32VssRestoreSet. The writersEnabled flag set at initialization decides whether components are
 * added or selected at all. close closes the backup object when the persistent service allows it,
 * releases COM and clears both fields.
 */
package com.jalvelio.vss.win32;

import com.jalvelio.common.CancellationToken;
import com.jalvelio.common.StatusLevel;
import com.jalvelio.common.StatusText;
import com.jalvelio.common.StringResource;
import com.jalvelio.common.issue.IssueHandler;
import com.jalvelio.common.thread.ThreadControl;
import com.jalvelio.common.time.TimeService;
import com.jalvelio.vss.VssBackupSet;
import com.jalvelio.vss.VssBackupSpec;
import com.jalvelio.vss.VssClient;
import com.jalvelio.vss.VssComponentMessageResolver;
import com.jalvelio.vss.VssProvider;
import com.jalvelio.vss.VssProviderModel;
import com.jalvelio.vss.VssRestoreSet;
import com.jalvelio.vss.VssSubcomponentMessageResolver;
import com.jalvelio.vss.VssVolumeProvider;
import com.jalvelio.vss.VssWriterComponentId;
import com.jalvelio.vss.VssWriterComponents;
import com.jalvelio.vss.model.VssTreeModel;
import com.jalvelio.vss.model.VssTreeModelFactory;
import com.jalvelio.vss.selection.VssComponentRestoreSet;
import com.jalvelio.vsstypes.VssBackupType;
import com.jalvelio.vsstypes.VssWriterMetadata;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.sun.jna.platform.win32.W32Errors;

import java.text.MessageFormat;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Win32VssClient implements VssClient {

	private static final Logger LOGGER = LoggerFactory.getLogger(Win32VssClient.class);

	private final StringResource strRes;
	private final Win32Services win32;
	private final VssApi vssApi;
	/**
	 * Converts native writer metadata wrappers into VssWriterMetadata; used both for live metadata
	 * (getWriterMetadataList) and for stored XML (loadWriterMetadata).
	 */
	private final Win32VssWriterMetadataImportService writerMetadataImportService =
			new Win32VssWriterMetadataImportService();

	private final Win32VssWriterComponentsImportService writerComponentsImportService =
			new Win32VssWriterComponentsImportService();

	private final VssTreeModelFactory factory;
	private final IssueHandler issueHandler;
	private final Win32VssRetryService win32VssRetryService;
	private final VssPersistentService persistentService;
	private final Win32VssUtilityFunctions vssUtilityFunctions;

	private final VssVolumeProvider vssVolumeProvider;

	/**
	 * Set by initialize and cleared by close; while it is non-null, initialize does nothing.
	 */
	private Win32VssUtilityFunctions.ComResource comResource = null;
	/**
	 * Decided by the last initializeForBackup or initializeForRestore; addBackupComponents, both
	 * snapshot starts and createRestoreSet read it.
	 */
	private boolean writersEnabled;
	/**
	 * Replaced by each initialize method; most other methods dereference it, so one of those must
	 * run first, though loadWriterModel does not use it.
	 */
	private Win32VssBackupComponents backup = null;

	/**
	 * Only win32, strRes, vssApi, factory and issueHandler are null-checked; the retry service is
	 * built here from threadControl and a new TimeService.
	 */
	Win32VssClient(
			StringResource strRes,
			Win32Services win32,
			VssApi vssApi,
			VssTreeModelFactory factory,
			ThreadControl threadControl,
			IssueHandler issueHandler,
			VssPersistentService persistentService,
			Win32VssUtilityFunctions vssUtilityFunctions,
			VssVolumeProvider vssVolumeProvider) {

		this.win32 = Preconditions.checkNotNull(win32, "win32");
		this.strRes = Preconditions.checkNotNull(strRes, "strRes");
		this.vssApi = Preconditions.checkNotNull(vssApi, "vssApi");
		this.factory = Preconditions.checkNotNull(factory, "factory");
		this.issueHandler = Preconditions.checkNotNull(issueHandler, "issueHandler");

		this.persistentService = persistentService;
		this.win32VssRetryService = new Win32VssRetryService(threadControl, new TimeService());
		this.vssUtilityFunctions = vssUtilityFunctions;
		this.vssVolumeProvider = vssVolumeProvider;
	}

	/**
	 * Creates COM and sets COM security once; repeat calls do nothing until close clears
	 * comResource.
	 */
	void initialize() {
		if (this.comResource == null) {
			this.comResource = this.vssUtilityFunctions.createInitializedCom();
			this.vssUtilityFunctions.initializeComSecurity();
		}
	}

	/**
	 * Replaces any previous backup object. With writers, the spec's writers are enabled only when
	 * that array is non-empty, the state carries the spec's system-state flag and type, and
	 * metadata is gathered before the writer-enabled context is set; without writers, the state is
	 * forced to FULL with no system state and no metadata is gathered.
	 */
	@Override
	public void initializeForBackup(CancellationToken cancellationToken, VssBackupSpec spec) {

		Preconditions.checkNotNull(cancellationToken, "cancellationToken");
		Preconditions.checkNotNull(spec, "spec");

		LOGGER.debug("Creating VSS backup components.");
		this.backup = this.vssUtilityFunctions.createVssBackupComponents(issueHandler);

		LOGGER.debug("Initializing VSS snapshot for backup.");
		this.backup.initializeForBackup();

		if (spec.isWritersEnabled()) {

			this.writersEnabled = true;

			if (spec.getWriters().length > 0) {
				LOGGER.debug("Enabling VSS writers for events.");
				this.backup.enableWriters(spec.getWriters());
			}
			LOGGER.debug("Setting VSS backup state with writers.");

			this.backup.setBackupState(true, spec.isSystemState(), spec.getType(), false);
			LOGGER.debug("Gathering VSS writer metadata.");
			this.backup.gatherWriterMetadata(cancellationToken);
			LOGGER.debug("Setting VSS snapshot context.");
			// The snapshot context comes from persistentService, not from the spec.
			this.backup.setContext(this.persistentService.getWriterEnabledContext());

		} else {

			this.writersEnabled = false;
			LOGGER.debug("Setting VSS backup state without writers.");
			this.backup.setBackupState(false, false, VssBackupType.FULL, false);

			LOGGER.debug("Setting VSS snapshot context.");
			this.backup.setContext(this.persistentService.getWriterDisabledContext());
		}
	}

	/**
	 * Loads the backup component document into a fresh backup object. An empty writersToEnable
	 * array turns writers off and skips metadata gathering, so createRestoreSet will then select
	 * nothing. Component creation here receives IssueHandler.empty() rather than the client's
	 * handler.
	 */
	@Override
	public void initializeForRestore(
			CancellationToken cancellationToken,
			String backupComponentDocument,
			UUID[] writersToEnable) {

		Preconditions.checkNotNull(cancellationToken, "cancellationToken");

		Preconditions.checkNotNull(backupComponentDocument, "backupComponentDocument");
		Preconditions.checkNotNull(writersToEnable, "writersToEnable");

		LOGGER.debug("Creating VSS backup components.");
		this.backup = this.vssUtilityFunctions.createVssBackupComponents(IssueHandler.empty());

		LOGGER.debug("Initializing VSS for restore.");
		this.backup.initializeForRestore(backupComponentDocument);

		if (writersToEnable.length <= 0) {
			this.writersEnabled = false;
		} else {

			this.writersEnabled = true;

			LOGGER.debug("Enabling VSS writers for events.");
			this.backup.enableWriters(writersToEnable);

			LOGGER.debug("Gathering VSS writer metadata.");
			this.backup.gatherWriterMetadata(cancellationToken);
		}
	}

	/**
	 * Reads metadata one index at a time; each native wrapper is closed as soon as its converted
	 * value is added, so only converted objects leave the loop. A count of zero gives an empty
	 * list.
	 */
	List<VssWriterMetadata> getWriterMetadataList() {

		int count = this.backup.getWriterMetadataCount();
		List<VssWriterMetadata> list = Lists.newArrayListWithCapacity(count);
		for (int index = 0; index < count; index++) {

			try (Win32VssWriterMetadata metadata = this.backup.getWriterMetadata(index)) {

				list.add(this.writerMetadataImportService.apply(metadata));
			}
		}

		return list;
	}

	@Override
	public VssProviderModel getProviderModel() {

		ImmutableList.Builder<VssProvider> builder = ImmutableList.builder();

		// The enumeration is closed after the last item, and each per-item properties wrapper at
		// the end of its own iteration.
		try (VssEnumObject enumObject = this.backup.getProviders()) {
			while (enumObject.hasNext()) {

				try (VssProviderProperties provider =
						new VssProviderProperties(enumObject.next())) {

					builder.add(new Win32VssProvider(
							provider.getProviderId(),
							provider.getProviderType(),
							provider.getProviderName(),
							provider.getProviderVersion()));
				}
			}
		}

		return new Win32VssProviderModel(builder.build());
	}

	/**
	 * Returns the enumeration unclosed; the caller must close it, as getProviderModel does.
	 */
	VssEnumObject getProviders() {

		return this.backup.getProviders();
	}

	@Override
	public VssTreeModel getWriterModel() {
		// Builds the tree from the current backup object's metadata, whereas loadWriterModel works
		// from XML documents.
		return this.factory.create(getWriterMetadataList());
	}

	private VssWriterMetadata loadWriterMetadata(String xml) {

		AtomicLong ref = new AtomicLong();
		// ref is an out-parameter filled by the API and read only on success; a failing HRESULT
		// becomes an exception that carries the localized API name.
		int hr = this.vssApi.createVssExamineWriterMetadata(xml, ref);
		if (W32Errors.FAILED(hr)) {
			throw VssErrors.resolveVSS(
					this.strRes,
					this.strRes.getString("vssapi.createvssexaminewritermetadata"),
					hr);
		}

		VssExamineWriterMetadata vssExamineWriterMetadata =
				new VssExamineWriterMetadata(this.win32, ref.get());
		// The wrapper is closed once the import has produced the VssWriterMetadata that is
		// returned.
		try (Win32VssWriterMetadata metadata =
				new Win32VssWriterMetadata(this.strRes, this.win32, vssExamineWriterMetadata)) {
			return this.writerMetadataImportService.apply(metadata);
		}
	}

	/**
	 * Parses each document in iteration order and builds one tree from all of them; an empty
	 * iterable gives a tree from an empty list, and the first failing document aborts the whole
	 * load.
	 */
	@Override
	public VssTreeModel loadWriterModel(Iterable<String> documents) {

		List<VssWriterMetadata> list = Lists.newArrayList();
		for (String document : documents) {

			list.add(loadWriterMetadata(document));
		}
		return this.factory.create(list);
	}

	/**
	 * Uses the same read, convert and close pattern per index as getWriterMetadataList, applied to
	 * writer components.
	 */
	@Override
	public List<VssWriterComponents> getWriterComponentsList() {

		int count = this.backup.getWriterComponentsCount();
		List<VssWriterComponents> list = Lists.newArrayListWithCapacity(count);
		for (int index = 0; index < count; index++) {

			try (Win32VssWriterComponents components = this.backup.getWriterComponents(index)) {

				list.add(this.writerComponentsImportService.apply(components));
			}
		}

		return list;
	}

	/**
	 * Order matters: providers are logged, components are added (only with writers enabled), and
	 * only then is the snapshot set started, with persistentService.store passed as a callback.
	 */
	@Override
	public VssBackupSet startBackupSet(
			List<VssWriterComponentId> components,
			VssComponentMessageResolver componentAdded) {

		logProviders(this.vssVolumeProvider);

		addBackupComponents(components, componentAdded);

		LOGGER.info(this.strRes.getString("vss.snapshot.set.creation.started"));

		return this.backup.startSnapshotSet(
				this.writersEnabled,
				components,
				this.vssVolumeProvider,
				this.issueHandler,
				this.persistentService::store);
	}

	/**
	 * Components are added once, before the retry scope; only startSnapshotSet is retried, each
	 * time with the same list, bounded by the configured creation timeout.
	 */
	@Override
	public VssBackupSet startBackupSetWithRetries(
			List<VssWriterComponentId> components,
			VssComponentMessageResolver componentAdded,
			CancellationToken cancellationToken,
			StatusText statusText) {

		logProviders(this.vssVolumeProvider);

		addBackupComponents(components, componentAdded);

		LOGGER.info(this.strRes.getString("vss.snapshot.set.creation.started"));

		int createVssTimeout =
				this.vssUtilityFunctions.getCreateVssTimeout(IssueHandler.empty());
		return this.win32VssRetryService
				.<VssBackupSet>createRetryScope(
						createVssTimeout,
						timeInMillis -> {

							// Treats timeInMillis as an absolute deadline and rounds the remaining
							// time up to whole seconds: with 1500 ms left, (1500 + 999) / 1000 =
							// 2; a deadline already passed is clamped to 0.
							int remainingSeconds = Math.max(0,
									(int)((timeInMillis - System.currentTimeMillis() + 999L) / 1000L));
							// Each retry notice is shown at ERROR level on the status line.
							statusText.set(StatusLevel.ERROR, this.strRes.format("vss.snapshot.set.creation.retrying.0", remainingSeconds));
						},
						cancellationToken)
				.run(() ->
						this.backup.startSnapshotSet(
								this.writersEnabled,
								components,
								this.vssVolumeProvider,
								this.issueHandler,
								this.persistentService::store));
	}

	/**
	 * Lists the providers of the volume provider, not those of the backup object's enumeration, as
	 * one 'name (id)' line each under a title line.
	 */
	private void logProviders(VssVolumeProvider vssVolumeProvider) {
		LOGGER.info(this.strRes.getString("vss.provider.list.title"));

		vssVolumeProvider.getAvailableProviders().forEach(
				pr -> LOGGER.info(MessageFormat.format("{0} ({1})", pr.getName(), pr.getId())));
	}

	/**
	 * With writers disabled, the list is ignored entirely and no component messages are logged.
	 */
	private void addBackupComponents(
			List<VssWriterComponentId> components,
			VssComponentMessageResolver componentAdded) {
		if (this.writersEnabled) {

			LOGGER.debug("Selecting writer components for vss backup.");

			for (VssWriterComponentId component : components) {

				this.backup.addComponent(component);
				// The component is added even when the resolver yields no message; only the
				// logging is skipped.
				componentAdded
						.resolve(component)
						.ifPresent(LOGGER::info);
			}
		}
	}

	/**
	 * Marks each entry's component selected, then adds each of its subcomponents under the
	 * writer's class id. With writers disabled nothing is selected, but the restore set still
	 * receives the full componentSet and the same backup object.
	 */
	@Override
	public VssRestoreSet createRestoreSet(
			VssComponentRestoreSet componentSet,
			VssComponentMessageResolver componentAdded,
			VssSubcomponentMessageResolver subcomponentAdded) {

		if (this.writersEnabled) {

			LOGGER.debug("Selecting writer components for vss restore.");

			for (VssComponentRestoreSet.Entry entry : componentSet.getComponents()) {

				VssWriterComponentId componentId = entry.getComponentId();
				componentAdded
						.resolve(componentId)
						.ifPresent(LOGGER::info);
				this.backup.setSelectedForRestore(componentId, true);

				for (VssWriterComponentId subcomponentId : entry.getSubComponentIds()) {

					subcomponentAdded
							.resolve(subcomponentId, componentId)
							.ifPresent(LOGGER::info);
					this.backup.addRestoreSubComponent(
							componentId.getWriterId().getClassId(),
							componentId,
							subcomponentId);
				}
			}
		}

		return new Win32VssRestoreSet(this.strRes, this.issueHandler, this.backup, componentSet);
	}

	/**
	 * Try-with-resources closes comResource after the body and skips it when it is null. The
	 * finally block clears both fields even if a close throws, so a later initialize builds new
	 * COM state.
	 */
	@Override
	public void close() {
		try (Win32VssUtilityFunctions.ComResource ignored = this.comResource) {
			if (this.backup != null) {

				if (this.persistentService.shouldClose()) {
					this.backup.close();
				}
			}
		} finally {
			this.backup = null;
			this.comResource = null;
		}
	}
}
