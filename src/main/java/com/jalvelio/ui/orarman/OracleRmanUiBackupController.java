/*
 * Drives the Oracle RMAN backup selection tree-table. It takes UI actions from a view, runs
 * service calls off the UI thread through AsyncRequestService, and applies the results back to
 * tree and table entries. Loading goes from load through service.load into entry.loaded, then
 * repeats for the children of expanded entries. Selection changes (include, exclude, remove,
 * clear, forget, toggle) go through MultiSelectCommand and doCommand, which keep the view busy and
 * change node state only when the service call succeeded. setView must run before init, and init
 * registers the controller on the event bus so the subscribed handlers can rebuild the state
 * model.
 */
package com.jalvelio.ui.orarman;

import com.jalvelio.common.Pair;
import com.jalvelio.ui.AsyncRequestService;
import com.jalvelio.ui.InvalidateSelectionEvent;
import com.jalvelio.ui.UiPreconditions;
import com.jalvelio.ui.UiText;
import com.jalvelio.ui.backup.BackupModeInitialisationSucceededEvent;
import com.jalvelio.ui.images.UiImage;
import com.jalvelio.ui.model.TreeUiRule;
import com.jalvelio.ui.options.events.SettingsRetrievedEvent;
import com.jalvelio.ui.tt.TreeTableUiConfirmation;
import com.jalvelio.ui.tt.TreeTableUiLoadState;
import com.jalvelio.ui.tt.TreeTableUiMasterDetailView;
import com.jalvelio.ui.tt.TreeTableUiToggleMode;
import com.jalvelio.ui.tt.TreeTableUiTreeEntry;
import com.jalvelio.ui.tt.UiShowMode;
import com.google.common.collect.Lists;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.talrotro.telemetry.TelemetryOperations;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
class OracleRmanUiBackupController implements OracleRmanUiController {
	private final EventBus eventBus;
	private final OracleRmanUiBackupService service;
	private final AsyncRequestService asyncRequestService;
	private final UiPreconditions uiPreconditions;
	private final TelemetryOperations telemetry;

	/**
	 * Neither field is set by the constructor: view comes from setView and container from init,
	 * and most methods dereference them, so setView then init must come first.
	 */
	private OracleRmanUiView view;
	private OracleRmanUiContainer container;

	@Autowired
	public OracleRmanUiBackupController(
			EventBus eventBus,
			OracleRmanUiBackupService service,
			AsyncRequestService asyncRequestService,
			UiPreconditions uiPreconditions,
			TelemetryOperations telemetry
	) {
		this.eventBus = eventBus;
		this.service = service;
		this.asyncRequestService = asyncRequestService;
		this.uiPreconditions = uiPreconditions;
		this.telemetry = telemetry;
	}
	@Override
	public void select(OracleRmanUiTreeEntry entry) {
	}
	@Override
	public void setView(OracleRmanUiView view) {
		this.view = view;
	}
	@Override
	public void init(OracleRmanUiContainer container) {
		this.container = container;
		// Show the root at once; once its children arrive, move to the first child, or stay on the
		// root if it has none.
		view.navigateTo(container);
		load(Collections.singletonList(container), () -> {
			List<? extends OracleRmanUiNode> children = container.getChildren();
			view.navigateTo(children.isEmpty() ? container : children.get(0));
		});
		// Registered last, so bus events that reset the state model arrive only after view and
		// container are in place.
		eventBus.register(this);
	}
	private void setBusy(boolean busy) {
		view.setBusy(busy);
	}
	private boolean isEntryExpanded(OracleRmanUiTreeEntry entry) {
		return view.isEntryExpanded(entry);
	}

	protected void load(List<? extends OracleRmanUiTreeEntry> entries) {
		load(entries, () -> {});
	}
	/**
	 * Marks each entry as loading and fetches their children in one service call off the UI
	 * thread, then hands each result to its entry. Node children of expanded entries are loaded by
	 * a recursive call, so a chain of expanded levels fills in one level per round trip. The
	 * recursion ends when a round finds no expanded entries, because an empty list returns at
	 * once. On failure the entries are unloaded, busy is cleared and the loaded callback never
	 * runs.
	 */
	protected void load(List<? extends OracleRmanUiTreeEntry> entries, Runnable loaded) {
		if (entries.isEmpty()) return;
		setBusy(true);
		entries.forEach(TreeTableUiTreeEntry::loading);
		asyncRequestService.doRequestForObject(
			() -> service.load(entries.stream()),
			results -> {
				List<OracleRmanUiTreeEntry> visible = Lists.newArrayList();
				for (Pair<OracleRmanUiTreeEntry, List<OracleRmanUiTableEntry>> result : results) {
					OracleRmanUiTreeEntry entry = result.getLeft();
					List<OracleRmanUiTableEntry> children = result.getRight();
					entry.loaded(children);
					// Only expanded entries feed the next round; the children of collapsed entries
					// are left for a later expand.
					if (isEntryExpanded(entry)) {
						for (OracleRmanUiTableEntry child : children) {
							child.accept((OracleRmanUiTableEntryVisitor.Node) visible::add);
						}
					}
				}
				// The callback runs before busy clears and before the next level is requested, so
				// init's navigation follows the first level only.
				loaded.run();
				setBusy(false);
				load(visible);
			},
			t -> {
				LoggerFactory.getLogger(getClass()).error("Could not load children", t);
				entries.forEach(TreeTableUiTreeEntry::unload);
				setBusy(false);
			}
		);
	}
	protected boolean isReadOnly() {
		return container.isReadOnly();
	}
	@Override
	public UiText getToolTipText(OracleRmanUiTableEntry entry) {
		return entry.getToolTipText();
	}
	/**
	 * Drops entries whose rule is overruled; include, exclude and toggle filter through this,
	 * while remove and clear pass every entry to the service.
	 */
	private <T extends OracleRmanUiTableEntry> List<T> modifiableEntries(List<? extends T> entries) {
		return entries.stream().filter(entry -> !entry.getRule().isOverruled()).collect(Collectors.toList());
	}
	@Override
	public void toggle(List<OracleRmanUiTableEntry> entries, TreeTableUiToggleMode mode) {
		List<OracleRmanUiTableEntry> list = modifiableEntries(entries);
		if (list.isEmpty()) return;
		List<OracleRmanUiTableEntry> succeeded = Lists.newArrayList();
		// The command is chosen from the first modifiable entry's state and then applied to the
		// whole list, so a mixed selection follows what the first entry needs. The same succeeded
		// list is filled by the async apply and read by completed only on success.
		MultiSelectCommand command = determineToggleCommand(list.get(0), mode);
		doCommand(
			() -> command.apply(list, succeeded),
			() -> command.completed(succeeded)
		);
	}
	/**
	 * Maps the toggle mode and the node's current rule state to a service action paired with the
	 * matching node update. In ALL mode the state cycles: NONE gives include, INCLUDED gives
	 * exclude, EXCLUDED gives remove. INCLUDE and EXCLUDE instead switch between setting that
	 * state and removing it. AtomicReference is only a holder the lambda can write into.
	 */
	private MultiSelectCommand determineToggleCommand(OracleRmanUiTableEntry entry, TreeTableUiToggleMode mode) {
		AtomicReference<MultiSelectCommand> command = new AtomicReference<>();
		entry.accept((OracleRmanUiTableEntryVisitor.Node) node -> {
			TreeUiRule.State nodeState = node.getRule().getState();
			switch (mode) {
			case INCLUDE:
				switch (nodeState) {
				case NONE:
				case EXCLUDED:
					command.set(new MultiSelectCommand(service::include, OracleRmanUiNode::include));
					break;
				case INCLUDED:
					command.set(new MultiSelectCommand(service::remove, OracleRmanUiNode::remove));
					break;
				}
				break;
			case EXCLUDE:
				switch (nodeState) {
				case NONE:
				case INCLUDED:
					command.set(new MultiSelectCommand(service::exclude, OracleRmanUiNode::exclude));
					break;
				case EXCLUDED:
					command.set(new MultiSelectCommand(service::remove, OracleRmanUiNode::remove));
					break;
				}
				break;
			case ALL:
				switch (nodeState) {
				case NONE:
					command.set(new MultiSelectCommand(service::include, OracleRmanUiNode::include));
					break;
				case EXCLUDED:
					command.set(new MultiSelectCommand(service::remove, OracleRmanUiNode::remove));
					break;
				case INCLUDED:
					command.set(new MultiSelectCommand(service::exclude, OracleRmanUiNode::exclude));
					break;
				}
				break;
			}
		});
		return command.get();
	}
	public void navigateTo(OracleRmanUiContainer container) {
		view.navigateTo(container);
	}
	public void navigateTo(OracleRmanUiNode node) {
		view.navigateTo(node);
	}
	@Override
	public void navigateTo(OracleRmanUiTreeEntry entry) {
		// Dispatches on the concrete type: containers go to the container overload, while servers,
		// databases and tablespaces all take the node overload.
		entry.accept(new OracleRmanUiTreeEntryVisitor() {
			@Override
			public void visit(OracleRmanUiContainer container) {
				OracleRmanUiBackupController.this.navigateTo(container);
			}
			@Override
			public void visit(OracleRmanUiServer node) {
				OracleRmanUiBackupController.this.navigateTo(node);
			}
			@Override
			public void visit(OracleRmanUiDatabase node) {
				OracleRmanUiBackupController.this.navigateTo(node);
			}
			@Override
			public void visit(OracleRmanUiTableSpace node) {
				OracleRmanUiBackupController.this.navigateTo(node);
			}
		});
	}
	@Override
	public void navigateTo(OracleRmanUiTableEntry entry) {
		entry.accept((OracleRmanUiTableEntryVisitor.Node) this::navigateTo);
	}
	@Override
	public void showTableContextMenu(int x, int y, List<OracleRmanUiTableEntry> entries) {
		// A read-only container gets no context menu, so its edit actions stay out of reach.
		if (isReadOnly()) return;
		view.showTableContextMenu(x, y, entries);
	}
	public void expand(OracleRmanUiContainer container) {
		// Loads the tree children themselves, which fetches their children and moves them to
		// LOADED, the state canExpand requires before they can be opened in turn.
		load(container.getTreeChildren());
	}
	public void expand(OracleRmanUiNode node) {
		load(node.getTreeChildren());
	}
	@Override
	public void expand(OracleRmanUiTreeEntry entry) {
		entry.accept(new OracleRmanUiTreeEntryVisitor() {
			@Override
			public void visit(OracleRmanUiContainer container) {
				OracleRmanUiBackupController.this.expand(container);
			}
			@Override
			public void visit(OracleRmanUiServer node) {
				OracleRmanUiBackupController.this.expand(node);
			}
			@Override
			public void visit(OracleRmanUiDatabase node) {
				OracleRmanUiBackupController.this.expand(node);
			}
			@Override
			public void visit(OracleRmanUiTableSpace node) {
				OracleRmanUiBackupController.this.expand(node);
			}
		});
	}
	public void collapse(OracleRmanUiContainer container) {
		// Unloads each tree child, so expanding again later fetches their children anew.
		container.getTreeChildren().forEach(this::unload);
	}
	public void collapse(OracleRmanUiNode node) {
		node.getTreeChildren().forEach(this::unload);
	}
	private void unload(OracleRmanUiTreeEntry node) {
		node.unload();
	}
	@Override
	public void collapse(OracleRmanUiTreeEntry entry) {
		entry.accept(new OracleRmanUiTreeEntryVisitor() {
			@Override
			public void visit(OracleRmanUiContainer container) {
				OracleRmanUiBackupController.this.collapse(container);
			}
			@Override
			public void visit(OracleRmanUiServer node) {
				OracleRmanUiBackupController.this.collapse(node);
			}
			@Override
			public void visit(OracleRmanUiDatabase node) {
				OracleRmanUiBackupController.this.collapse(node);
			}
			@Override
			public void visit(OracleRmanUiTableSpace node) {
				OracleRmanUiBackupController.this.collapse(node);
			}
		});
	}
	@Override
	public boolean canExpand(OracleRmanUiTreeEntry entry) {
		// Containers can always expand; servers, databases and tablespaces only once their own
		// load is LOADED, so a node still loading or never loaded cannot be opened.
		AtomicBoolean expandOut = new AtomicBoolean();
		entry.accept(new OracleRmanUiTreeEntryVisitor() {
			@Override
			public void visit(OracleRmanUiContainer container) {
				expandOut.set(true);
			}
			@Override
			public void visit(OracleRmanUiServer node) {
				expandOut.set(node.getLoadState() == TreeTableUiLoadState.LOADED);
			}
			@Override
			public void visit(OracleRmanUiDatabase node) {
				expandOut.set(node.getLoadState() == TreeTableUiLoadState.LOADED);
			}
			@Override
			public void visit(OracleRmanUiTableSpace node) {
				expandOut.set(node.getLoadState() == TreeTableUiLoadState.LOADED);
			}
		});
		return expandOut.get();
	}

	@Override
	public boolean isEditEntrySupported() {
		return true;
	}

	@Override
	public void add(OracleRmanUiTreeEntry entry) {
		// Only server entries are routed on to add(OracleRmanUiNode).
		entry.accept(new OracleRmanUiTreeEntryVisitor.Adapter() {
			@Override
			public void visit(OracleRmanUiServer node) {
				OracleRmanUiBackupController.this.add(node);
			}
		});
	}
	@Override
	public UiShowMode canAdd(OracleRmanUiTreeEntry entry) {
		// HIDDEN unless the entry is a server; a server is ENABLED while its detail view is named
		// file_table and DISABLED otherwise.
		AtomicReference<UiShowMode> out = new AtomicReference<>(UiShowMode.HIDDEN);
		entry.accept(new OracleRmanUiTreeEntryVisitor.Adapter() {
			@Override
			public void visit(OracleRmanUiServer node) {
				out.set(entry.getDetail().getViewName().equals("file_table") ? UiShowMode.ENABLED : UiShowMode.DISABLED);
			}
		});
		return out.get();
	}
	@Override
	public void edit(OracleRmanUiTreeEntry entry) {
		entry.accept(new OracleRmanUiTreeEntryVisitor.Adapter() {
			@Override
			public void visit(OracleRmanUiDatabase node) {
				OracleRmanUiBackupController.this.edit(node);
			}
		});
	}
	@Override
	public UiShowMode canEdit(OracleRmanUiTreeEntry entry) {
		// Same rule as canAdd, applied to databases instead of servers.
		AtomicReference<UiShowMode> out = new AtomicReference<>(UiShowMode.HIDDEN);
		entry.accept(new OracleRmanUiTreeEntryVisitor.Adapter() {
			@Override
			public void visit(OracleRmanUiDatabase node) {
				out.set(entry.getDetail().getViewName().equals("file_table") ? UiShowMode.ENABLED : UiShowMode.DISABLED);
			}
		});
		return out.get();
	}
	@Override
	public UiShowMode canRemove(OracleRmanUiTreeEntry entry) {
		// Removal follows the edit rule, so only databases can show an enabled remove.
		return canEdit(entry);
	}
	@Override
	public UiImage getTabIcon(OracleRmanUiContainer container) {
		return container.getTabIcon();
	}
	@Override
	public void showTreeContextMenu(int x, int y, OracleRmanUiTreeEntry entry) {
		if (isReadOnly()) return;
		view.showTreeContextMenu(x, y, entry);
	}
	@Override
	public void setControls(OracleRmanUiTreeEntry entry) {
		// Servers and databases get the edit panel for their detail; containers and tablespaces
		// get an empty panel.
		entry.accept(new OracleRmanUiTreeEntryVisitor() {
			@Override
			public void visit(OracleRmanUiContainer container) {
				view.showEmptyPanel();
			}
			@Override
			public void visit(OracleRmanUiServer server) {
				view.showEditPanel(server);
			}
			@Override
			public void visit(OracleRmanUiDatabase database) {
				view.showEditPanel(database);
			}
			@Override
			public void visit(OracleRmanUiTableSpace tableSpace) {
				view.showEmptyPanel();
			}
		});
	}
	@Override
	public boolean isFiltersSupported() {
		return false;
	}
	@Override
	public void remove(List<? extends OracleRmanUiTableEntry> entries) {
		// No modifiable filter here, so overruled entries are also handed to the service.
		if (entries.isEmpty()) return;
		List<OracleRmanUiTableEntry> succeeded = Lists.newArrayList();
		MultiSelectCommand command = new MultiSelectCommand(service::remove, OracleRmanUiNode::remove);
		doCommand(
			() -> command.apply(entries, succeeded),
			() -> command.completed(succeeded)
		);
	}
	@Override
	public void include(List<? extends OracleRmanUiTableEntry> entries) {
		List<OracleRmanUiTableEntry> list = modifiableEntries(entries);
		if (list.isEmpty()) return;
		List<OracleRmanUiTableEntry> succeeded = Lists.newArrayList();
		MultiSelectCommand command = new MultiSelectCommand(service::include, OracleRmanUiNode::include);
		doCommand(
			() -> command.apply(list, succeeded),
			() -> command.completed(succeeded)
		);
	}
	@Override
	public void exclude(List<? extends OracleRmanUiTableEntry> entries) {
		List<OracleRmanUiTableEntry> list = modifiableEntries(entries);
		if (list.isEmpty()) return;
		List<OracleRmanUiTableEntry> succeeded = Lists.newArrayList();
		MultiSelectCommand command = new MultiSelectCommand(service::exclude, OracleRmanUiNode::exclude);
		doCommand(
			() -> command.apply(list, succeeded),
			() -> command.completed(succeeded)
		);
	}
	@Override
	public void clear(List<? extends OracleRmanUiTableEntry> entries) {
		if (entries.isEmpty()) return;
		List<OracleRmanUiTableEntry> succeeded = Lists.newArrayList();
		MultiSelectCommand command = new MultiSelectCommand(service::clear, OracleRmanUiNode::clear);
		doCommand(
			() -> command.apply(entries, succeeded),
			() -> command.completed(succeeded)
		);
	}
	@Override
	public void forget(List<? extends OracleRmanUiTableEntry> entries) {
		// Stops on a read-only container, on an empty list, or when the user declines the dialog
		// from getRemoveConfirmation. Otherwise each entry the service reports as forgotten is
		// then forgotten on the node side through ForgetTableEntryVisitor.
		if (isReadOnly()) return;
		if (entries.isEmpty()) return;
		if (entries.size() == 1) {
			if (!view.confirmAction(getRemoveConfirmation(entries))) return;
		} else {
			if (!view.confirmAction(getRemoveConfirmation(entries))) return;
		}
		List<OracleRmanUiTableEntry> succeeded = Lists.newArrayList();
		ForgetTableEntryVisitor visitor = new ForgetTableEntryVisitor(view);
		MultiSelectCommand command = new MultiSelectCommand(service::forget, visitor::visit);
		doCommand(
			() -> command.apply(entries, succeeded),
			() -> command.completed(succeeded)
		);
	}
	/**
	 * Counts databases among the entries to choose the wording. One database gets a database title
	 * and its full slash-joined path. For several entries, database wording is used only when
	 * every entry is a database: three entries with three databases get the databases text, three
	 * with two get the generic items text.
	 */
	private TreeTableUiConfirmation getRemoveConfirmation(List<? extends OracleRmanUiTableEntry> entries) {
		OracleRmanUiDatabaseCountVisitor visitor = new OracleRmanUiDatabaseCountVisitor();
		for (OracleRmanUiTableEntry entry : entries) {
			entry.accept(visitor);
		}
		UiText titleText;
		UiText confirmationText;
		if (entries.size() == 1) {
			if (visitor.getDatabaseCount() == 1) {
				titleText = UiText.resource("ui.orarman.remove.database.confirmation");
				confirmationText = UiText.resource("ui.orarman.confirmation.remove.database", entries.get(0).getPath().getFullPath("/"));
			} else {
				titleText = UiText.resource("ui.confirmation.required");
				confirmationText = UiText.resource("ui.confirmation.remove.item");
			}
		} else {
			if (visitor.getDatabaseCount() == entries.size()) {
				titleText = UiText.resource("ui.confirmation.required");
				confirmationText = UiText.resource("ui.orarman.confirmation.remove.databases");
			} else {
				titleText = UiText.resource("ui.confirmation.required");
				confirmationText = UiText.resource("ui.confirmation.remove.items");
			}
		}
		return new TreeTableUiConfirmation(titleText, confirmationText);
	}

	/**
	 * Forgets a node and, if it was the active tree entry (compared by identity), moves the view
	 * to its parent. The parent is read before forget runs.
	 */
	static class ForgetTableEntryVisitor implements OracleRmanUiTableEntryVisitor.Node {
		private final TreeTableUiMasterDetailView<OracleRmanUiEntry, OracleRmanUiTreeEntry, OracleRmanUiTableEntry> view;
		ForgetTableEntryVisitor(TreeTableUiMasterDetailView<OracleRmanUiEntry, OracleRmanUiTreeEntry, OracleRmanUiTableEntry> view) {
			this.view = view;
		}
		@Override
		public void visit(OracleRmanUiNode node) {
			OracleRmanUiTreeEntry target = view.getActiveTreeEntry() == node ? node.getParent() : null;
			node.forget();
			if (target != null) {
				view.navigateTo(target);
			}
		}
	}
	/**
	 * Batch service action that sorts entries into succeeded or failed; MultiSelectCommand updates
	 * node state only for those in succeeded.
	 */
	interface MultiAction {
		void apply(List<? extends OracleRmanUiTableEntry> entries, List<OracleRmanUiTableEntry> succeeded, List<OracleRmanUiTableEntry> failed);
	}
	@Override
	public void refresh(OracleRmanUiTreeEntry entry) {
		// Reloads the selection model on the service; on success it reloads the given entry and
		// resets its state. That load is asynchronous, so resetState runs before the new children
		// arrive.
		if (!isRefreshSupported()) return;
		doCommand(
			service::loadSelectionModel,
			() -> {
				entry.accept(new OracleRmanUiTreeEntryVisitor() {
					@Override
					public void visit(OracleRmanUiContainer container) {
						OracleRmanUiBackupController.this.load(Collections.singletonList(container));
					}
					@Override
					public void visit(OracleRmanUiServer node) {
						OracleRmanUiBackupController.this.load(Collections.singletonList(node));
					}
					@Override
					public void visit(OracleRmanUiDatabase node) {
						OracleRmanUiBackupController.this.load(Collections.singletonList(node));
					}
					@Override
					public void visit(OracleRmanUiTableSpace node) {
						OracleRmanUiBackupController.this.load(Collections.singletonList(node));
					}
				});
				entry.resetState();
			}
		);
	}
	@Override
	public boolean mayForget(List<? extends OracleRmanUiTableEntry> entries) {
		// True only if every entry passes: a database when not included by a profile, a server or
		// tablespace per the node check below. The loop stops at the first failure, and an empty
		// list yields true.
		AtomicBoolean supported = new AtomicBoolean(true);
		for (OracleRmanUiTableEntry entry : entries) {
			entry.accept(new OracleRmanUiTableEntryVisitor() {
				@Override
				public void visit(OracleRmanUiServer node) {
					supported.set(OracleRmanUiBackupController.this.mayForget(node));
				}
				@Override
				public void visit(OracleRmanUiDatabase node) {
					supported.set(!node.getRule().isIncludedByProfile());
				}
				@Override
				public void visit(OracleRmanUiTableSpace node) {
					supported.set(OracleRmanUiBackupController.this.mayForget(node));
				}
			});
			if (!supported.get()) break;
		}
		return supported.get();
	}
	private boolean mayForget(OracleRmanUiNode node) {
		Optional<OracleRmanUiNode.Error> error = node.getError();
		// Only an offline node not included by a profile may be forgotten; a node without an error
		// never qualifies.
		return error.isPresent() && (error.get() == OracleRmanUiNode.Error.OFFLINE) && !node.getRule().isIncludedByProfile();
	}
	@Override
	public boolean isRefreshSupported() {
		return true;
	}
	@Override
	public boolean isForgetSupported() {
		return true;
	}
	@Override
	public void include(OracleRmanUiContainer container) {
		doCommand(() -> service.include(container), container::include);
		// The event is tracked as soon as the command is handed off, whether or not the service
		// call later succeeds.
		telemetry.trackEvent("oracle include");
	}
	@Override
	public void remove(OracleRmanUiContainer container) {
		doCommand(() -> service.remove(container), container::remove);
		telemetry.trackEvent("oracle remove");
	}
	@Override
	public void clear(OracleRmanUiContainer container) {
		doCommand(() -> service.clear(container), container::clear);
		telemetry.trackEvent("oracle clear");
	}

	@Override
	public boolean isIncludeSupported(OracleRmanUiContainer container) {
		return false;
	}
	@Override
	public boolean isDatabaseManagementSupported() {
		return true;
	}
	@Override
	public boolean isAddSupported(OracleRmanUiNode node) {
		// True only for servers, and only while database management is supported.
		if (!isDatabaseManagementSupported()) return false;
		AtomicBoolean supported = new AtomicBoolean();
		node.accept(new OracleRmanUiTreeEntryVisitor.Adapter() {
			@Override
			public void visit(OracleRmanUiServer node) {
				supported.set(true);
			}
		});
		return supported.get();
	}
	@Override
	public void add(OracleRmanUiNode node) {
		// A server gets the add-database detail key before navigation, so the view opens that
		// form; other nodes are navigated to unchanged.
		node.accept(new OracleRmanUiTreeEntryVisitor.Adapter() {
			@Override
			public void visit(OracleRmanUiServer node) {
				node.setDetail(OracleRmanUiServer.ADD_DATABASE_DETAIL_KEY);
			}
		});
		view.navigateTo(node);
	}
	@Override
	public boolean isEditSupported(OracleRmanUiNode node) {
		if (!isDatabaseManagementSupported()) return false;
		AtomicBoolean supported = new AtomicBoolean();
		node.accept(new OracleRmanUiTreeEntryVisitor.Adapter() {
			@Override
			public void visit(OracleRmanUiDatabase node) {
				supported.set(true);
			}
		});
		return supported.get();
	}
	@Override
	public void edit(OracleRmanUiNode node) {
		// A database gets the edit-database detail key before navigation; other nodes are
		// navigated to unchanged.
		node.accept(new OracleRmanUiTreeEntryVisitor.Adapter() {
			@Override
			public void visit(OracleRmanUiDatabase node) {
				node.setDetail(OracleRmanUiDatabase.EDIT_DATABASE_DETAIL_KEY);
			}
		});
		view.navigateTo(node);
	}

	/**
	 * Sets the view busy and runs command through the async service. onSuccess runs the callback
	 * only when the reported result is true, and clears busy for a false result too.
	 */
	private void doCommand(Runnable command, Runnable successCallback) {
		view.setBusy(true);
		asyncRequestService.doCommand(
			command,
			onSuccess(successCallback)
		);
	}
	private Consumer<Boolean> onSuccess(Runnable successCallback) {
		return success -> {
			if (success) successCallback.run();
			view.setBusy(false);
		};
	}
	private void resetStateModel() {
		// Resets the service's state model; on success it refreshes from the root container and
		// reloads the whole view.
		doCommand(
			service::resetStateModel,
			() -> {
				refresh(container);
				view.reload();
			}
		);
	}

	/**
	 * Pairs a batch service action with a per-node update. apply runs inside the async command and
	 * fills the caller's succeeded list, putting failures into a throwaway list. completed runs
	 * after success and applies the node update to each succeeded entry that is a node. Both calls
	 * must receive the same succeeded list.
	 */
	static class MultiSelectCommand {
		private final MultiAction action;
		private final Consumer<OracleRmanUiNode> succeeded;

		MultiSelectCommand(MultiAction action, Consumer<OracleRmanUiNode> succeeded) {
			this.action = action;
			this.succeeded = succeeded;
		}
		void apply(List<? extends OracleRmanUiTableEntry> entries, List<OracleRmanUiTableEntry> succeeded) {
			this.action.apply(entries, succeeded, Lists.newArrayList());
		}
		public void completed(List<OracleRmanUiTableEntry> succeeded) {
			for (OracleRmanUiTableEntry entry : succeeded) {
				entry.accept((OracleRmanUiTableEntryVisitor.Node) this.succeeded::accept);
			}
		}
	}

	@Subscribe
	private void handleCommitEvent(DatabaseUiCommitEvent event) {
		// Commits whose source path differs from the active entry's path are ignored. On a server,
		// the database is inserted at its final path, loaded and navigated to; on a database, its
		// data is replaced and the detail redrawn.
		OracleRmanUiTreeEntry entry = view.getActiveTreeEntry();
		if (!entry.getPath().equals(event.getSourcePath())) return;
		entry.accept(new OracleRmanUiTreeEntryVisitor.Adapter() {
			@Override
			public void visit(OracleRmanUiServer server) {
				OracleRmanUiDatabase node = server.insert(event.getFinalPath(), event.getDatabase());
				load(Collections.singletonList(node));
				view.navigateTo(node);
			}
			@Override
			public void visit(OracleRmanUiDatabase node) {
				node.setDatabase(event.getDatabase());
				view.setDetail(node);
			}
		});
	}
	@Subscribe
	private void handleCancelEvent(DatabaseUiCancelEvent event) {
		// Redraws the detail of the active server or database; other entry types are not handled.
		OracleRmanUiTreeEntry entry = view.getActiveTreeEntry();
		entry.accept(new OracleRmanUiTreeEntryVisitor.Adapter() {

			@Override
			public void visit(OracleRmanUiServer node) {
				view.setDetail(node);
			}

			@Override
			public void visit(OracleRmanUiDatabase node) {
				view.setDetail(node);
			}
		});
	}

	@Subscribe
	public void handleSettingsRetrievedEvent(SettingsRetrievedEvent event) {
		// The settings, backup-mode and invalidate-selection handlers all check they are on the UI
		// thread, then rebuild the state model and refresh from the root.
		uiPreconditions.checkUiThread();
		resetStateModel();
	}

	@Subscribe
	public void handleBackupModeInitialisationSucceededEvent(BackupModeInitialisationSucceededEvent event) {
		uiPreconditions.checkUiThread();
		resetStateModel();
	}

	@Subscribe
	public void handleInvalidateSelectionEvent(InvalidateSelectionEvent event) {
		uiPreconditions.checkUiThread();
		resetStateModel();
	}
}
