/*
 * Base class for server, database and tablespace entries in the tree table. It holds the entry's
 * children, its load state and a selection rule that is read from the shared state model and
 * cached until reset. Loading runs loading() and then loaded(list): the list is split into table
 * children and the node subset shown in the tree, then a structure change is fired, and unload()
 * drops both lists. Include, exclude, remove and clear each call resetState, update the state
 * model and fire a state change. Subclasses supply getError(), which drives the greyed text, error
 * messages and warnings.
 */
package com.jalvelio.ui.orarman;

import com.jalvelio.common.treepath.TreePath;
import com.jalvelio.dto.orarman.OracleRmanDatabase;
import com.jalvelio.ui.UiText;
import com.jalvelio.ui.images.UiImage;
import com.jalvelio.ui.model.TreeUiRule;
import com.jalvelio.ui.tt.TreeTableUiBaseTreeEntry;
import com.jalvelio.ui.tt.TreeTableUiDetailKey;
import com.jalvelio.ui.tt.TreeTableUiEntry;
import com.jalvelio.ui.tt.TreeTableUiLoadState;
import com.jalvelio.ui.tt.TreeTableUiNode;
import com.jalvelio.ui.tt.TreeTableUiTableEntry;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.OptionalInt;

abstract class OracleRmanUiNode
		extends TreeTableUiBaseTreeEntry<OracleRmanUiEntry, OracleRmanUiTreeEntry, OracleRmanUiTableEntry>
		implements OracleRmanUiTableEntry, OracleRmanUiTreeEntry,
		TreeTableUiNode<OracleRmanUiEntry, OracleRmanUiTreeEntry, OracleRmanUiTableEntry> {
	private final OptionalInt id;
	private final TreePath path;
	private final OracleRmanUiSelectionStateModel stateModel;

	protected final OracleRmanUiImages images;
	/**
	 * children holds every table entry. treeChildren holds only the node entries, in the same
	 * relative order.
	 */
	private List<OracleRmanUiTableEntry> children;
	private List<OracleRmanUiNode> treeChildren;

	/**
	 * Caches stateModel.getNodeSelectionState. A null value means the rule must be read again, and
	 * resetStateLocal forces that.
	 */
	private TreeUiRule rule;
	private TreeTableUiLoadState loadState;

	public OracleRmanUiNode(OptionalInt id, TreePath path, OracleRmanUiSelectionStateModel stateModel,
			OracleRmanUiImages images) {
		this.id = id;
		this.path = path;
		this.stateModel = stateModel;
		this.images = images;
		children = new ArrayList<>();
		treeChildren = new ArrayList<>();
		loadState = TreeTableUiLoadState.UNLOADED;
	}

	TreeTableUiLoadState getLoadState() {
		return loadState;
	}

	@Override
	public UiText getToolTipText() {
		// Checks run in this order, so profile decisions take precedence over a user global
		// exclusion. Anything else falls back to the generic table tooltip.
		TreeUiRule rule = getRule();
		if (rule.isExcludedByProfile()) {
			return UiText.resource("ui.tt.node.profile.excluded");
		}
		if (rule.isIncludedByProfile()) {
			return UiText.resource("ui.tt.node.profile.included");
		}
		if (rule.isExcludedByUserGlobal()) {
			return UiText.resource("ui.tt.node.user.global.excluded");
		}
		return UiText.resource("ui.tt.table.tooltip");
	}

	@Override
	public OracleRmanUiSelectionStateModel getStateModel() {
		return stateModel;
	}

	@Override
	public void loading() {
		loadState = TreeTableUiLoadState.LOADING;
		fireStateChanged();
	}

	private void loadChildren(List<OracleRmanUiTableEntry> children) {
		// The previous children are passed to treeChildrenDetach before the new list is attached.
		treeChildrenDetach(this.children);
		// Counting first gives the tree list its exact size; for example, 5 children of which 2
		// are tree entries gives a capacity of 2.
		int treeChildCount = 0;
		for (OracleRmanUiEntry child : children) {
			if (child instanceof OracleRmanUiTreeEntry) {
				++treeChildCount;
			}
		}
		ArrayList<OracleRmanUiNode> treeChildren = Lists.newArrayListWithCapacity(treeChildCount);
		// Only node children are collected into the tree children
		for (OracleRmanUiTableEntry child : children) {
			// The cast makes add the single callback of the Node visitor, so an entry that does
			// not dispatch to that callback adds nothing.
			child.accept((OracleRmanUiTableEntryVisitor.Node) treeChildren::add);
		}
		treeChildrenAttach(children);
		this.children = children;
		this.treeChildren = treeChildren;
	}

	@Override
	public void loaded(List<OracleRmanUiTableEntry> nodes) {
		// A second loaded call is ignored, so it cannot replace children already shown; unload()
		// has to run before a reload.
		if (loadState == TreeTableUiLoadState.LOADED) {
			return;
		}
		loadChildren(nodes);
		// resetState runs before the state becomes LOADED and before listeners hear of the
		// structure change.
		resetState();
		loadState = TreeTableUiLoadState.LOADED;
		fireStructureChanged();
	}

	@Override
	public void unload() {
		// The lists are replaced with new empty ones; no detach or state reset happens here.
		children = new ArrayList<>();
		treeChildren = new ArrayList<>();
		loadState = TreeTableUiLoadState.UNLOADED;
		fireStructureChanged();
	}

	public void forget() {
		getParent().forget(this);
	}

	@Override
	public void forget(OracleRmanUiTableEntry child) {
		// A child that is not in the list is ignored. Otherwise the cached rule is dropped, the
		// child's selection is cleared in the model, the child is attached to null, and table and
		// tree removal events fire. The tree event carries the index within treeChildren, which
		// can differ from the table index.
		int index = children.indexOf(child);
		if (index >= 0) {
			resetStateLocal();
			stateModel.clear(child);

			children.remove(index);
			child.treeAttach(null, null);
			fireChildRemoved();

			index = treeChildren.indexOf(child);
			if (index >= 0) {
				treeChildren.remove(index);
				fireTreeChildRemoved(index);
			}
		}
	}

	@Override
	public List<? extends TreeTableUiEntry<OracleRmanUiEntry, OracleRmanUiTreeEntry, OracleRmanUiTableEntry>> getChildren() {
		return children;
	}

	@Override
	public List<? extends OracleRmanUiTreeEntry> getTreeChildren() {
		return treeChildren;
	}

	@Override
	public List<? extends OracleRmanUiTableEntry> getTableChildren() {
		return children;
	}

	@Override
	public void resetStateLocal() {
		rule = null;
	}

	@Override
	public boolean isLeaf() {
		// An unloaded or loading node is never a leaf, so it still appears expandable. A loaded
		// node is a leaf only when it has no node children, even if it has other table children.
		return loadState == TreeTableUiLoadState.LOADED && treeChildren.isEmpty();
	}

	@Override
	public OptionalInt getId() {
		return id;
	}

	@Override
	public TreePath getPath() {
		return path;
	}

	@Override
	public TreeUiRule getRule() {
		if (rule == null) {
			rule = stateModel.getNodeSelectionState(this);
		}
		return rule;
	}

	@Override
	public TreeTableUiDetailKey getDetail() {
		return TreeTableUiDetailKey.FULL_DETAIL_KEY;
	}

	@Override
	public UiImage getImage() {
		return images.node().getImage(getRule().getResult());
	}

	@Override
	public boolean isDeleted() {
		return false;
	}

	@Override
	public TreeTableUiTableEntry.TableEntryType getTableEntryType() {
		return TreeTableUiTableEntry.TableEntryType.NODE;
	}

	/**
	 * Any error reported by the subclass greys the foreground.
	 */
	@Override
	public boolean isForegroundGrayedOut() {
		return getError().isPresent();
	}

	public enum Error {
		CREDENTIALS_REQUIRED, OFFLINE,
		ARCHIVE_LOG_MODE_REQUIRED,
		BACKUP_FAILED,
		UNKNOWN;

		/**
		 * Maps each listed DTO error to the value of the same name; any other value becomes
		 * UNKNOWN.
		 */
		static Error translateError(OracleRmanDatabase.Error error) {
			switch (error) {
			case CREDENTIALS_REQUIRED:
				return CREDENTIALS_REQUIRED;
			case OFFLINE:
				return OFFLINE;
			case ARCHIVE_LOG_MODE_REQUIRED:
				return ARCHIVE_LOG_MODE_REQUIRED;
			case BACKUP_FAILED:
				return BACKUP_FAILED;
			default:
				return UNKNOWN;
			}
		}
	}

	public abstract Optional<Error> getError();

	@Override
	public Optional<UiText> getErrorMessage() {
		// No error gives an empty result. Every error, including UNKNOWN, maps to a resource text.
		return getError().flatMap(this::getErrorMessage);
	}

	private Optional<UiText> getErrorMessage(Error error) {
		switch (error) {
		case OFFLINE:
			return Optional.of(UiText.resource("ui.orarman.node.offline"));
		case CREDENTIALS_REQUIRED:
			return Optional.of(UiText.resource("ui.orarman.node.credentials.required"));
		case ARCHIVE_LOG_MODE_REQUIRED:
			return Optional.of(UiText.resource("ui.orarman.node.archive.log.mode.required"));
		case BACKUP_FAILED:
			return Optional.of(UiText.resource("ui.orarman.node.backup.failed"));
		default:
			return Optional.of(UiText.resource("ui.orarman.node.error.unknown"));
		}
	}

	public void include() {
		resetState();
		stateModel.include(this);
		fireStateChanged();
	}

	public void exclude() {
		resetState();
		stateModel.exclude(this);
		fireStateChanged();
	}

	public void remove() {
		resetState();
		stateModel.removeRule(this);
		fireStateChanged();
	}

	public void clear() {
		resetState();
		stateModel.clear(this);
		fireStateChanged();
	}

	public void insert(OracleRmanUiNode child) {
		// The binary search by path relies on children already being sorted by path. A
		// non-negative result means an entry with an equal path exists, and nothing is inserted. A
		// result of -3, for example, gives an insert position of 2.
		int index = Collections.binarySearch(children, child, Comparator.comparing(TreeTableUiTableEntry::getPath));

		if (index < 0) {
			int insert = -(index + 1);

			resetStateLocal();
			treeChildrenAttach(Collections.singletonList(child));

			children.add(insert, child);

			// treeChildren is searched separately because its indexes differ from those of
			// children. Only the tree insertion fires an event, and that event carries the tree
			// index.
			index = Collections.binarySearch(treeChildren, child, Comparator.comparing(OracleRmanUiNode::getPath));

			if (index < 0) {
				insert = -(index + 1);
				treeChildren.add(insert, child);
				fireChildInserted(insert, child);
			}
		}
	}

	@Override
	public Optional<UiText> getWarningText() {
		// Only ARCHIVE_LOG_MODE_REQUIRED produces a warning note; every other error, and no error
		// at all, gives none.
		Optional<Error> error = getError();
		if (error.isPresent()) {
			switch (error.get()) {
			case ARCHIVE_LOG_MODE_REQUIRED:
				return Optional.of(UiText.resource("ui.orarman.node.archive.log.mode.required.note"));
			default:
				return Optional.empty();
			}
		}
		return Optional.empty();
	}
}
