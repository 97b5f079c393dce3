/*
 * Adapts an OracleRmanUiContainer tree to Swing's TreeModel. The constructor attaches a private
 * callback to the root container. When entries report state changes, inserts, removals or
 * structure changes, the callback turns each report into a TreeModelEvent. That event carries the
 * path from the root to the affected entry and goes to each registered listener. Child queries
 * read each entry's getTreeChildren list directly, so that list's order is the displayed order.
 */
package com.jalvelio.ui.orarman;

import com.jalvelio.ui.tt.TreeTableUiEntry;
import com.jalvelio.ui.tt.TreeTableUiTreeModel;
import com.google.common.collect.Lists;

import java.util.List;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

class OracleRmanUiTreeModel
			implements
				TreeTableUiTreeModel<
							OracleRmanUiEntry,
							OracleRmanUiTreeEntry,
							OracleRmanUiTableEntry> {
	private final OracleRmanUiContainer container;
	/**
	 * Plain list: a listener added twice gets each event twice, and one remove call drops only one
	 * copy.
	 */
	private final List<TreeModelListener> listenerList = Lists.newArrayListWithExpectedSize(1);
	private final TreeCallback callback = new TreeCallback();

	OracleRmanUiTreeModel(OracleRmanUiContainer container) {
		this.container = container;
		// A null root gives a model with no callback attached, and getRoot returns null.
		if (this.container != null) {
			this.container.treeAttach(null, callback);
		}
	}

	@Override
	public OracleRmanUiContainer getRoot() {
		return container;
	}

	/**
	 * Counts the entry plus each ancestor up to the root; an entry with two ancestors gives 3.
	 */
	private int getEntryPathLength(TreeTableUiEntry<OracleRmanUiEntry, OracleRmanUiTreeEntry, OracleRmanUiTableEntry> entry) {
		int length = 1;
		for (;;) {
			entry = entry.getParent();
			if (entry == null) {
				break;
			}
			++length;
		}
		return length;
	}

	@Override
	public TreePath getEntryPath(OracleRmanUiTreeEntry entry) {
		int length = getEntryPathLength(entry);
		Object[] path = new Object[length];
		// Fills the array from the end while walking up the parents, so index 0 ends up as the
		// root. With length 3 the entry goes to [2], its parent to [1] and the root to [0].
		for (int i = length - 1; i >= 0; i--) {
			path[i] = entry;
			entry = entry.getParent();
		}
		return new TreePath(path);
	}

	@Override
	public Object getChild(Object parent, int index) {
		OracleRmanUiTreeEntry entry = (OracleRmanUiTreeEntry) parent;
		return entry.getTreeChildren().get(index);
	}

	@Override
	public int getChildCount(Object parent) {
		OracleRmanUiTreeEntry entry = (OracleRmanUiTreeEntry) parent;
		return entry.getTreeChildren().size();
	}

	@Override
	public boolean isLeaf(Object node) {
		OracleRmanUiTreeEntry entry = (OracleRmanUiTreeEntry) node;
		return entry.isLeaf();
	}

	@Override
	public int getIndexOfChild(Object parent, Object child) {
		OracleRmanUiTreeEntry entry = (OracleRmanUiTreeEntry) parent;
		// Returns -1 when child is not among the parent's tree children, as List.indexOf does.
		return entry.getTreeChildren().indexOf(child);
	}

	@Override
	public void valueForPathChanged(TreePath path, Object newValue) {
		/* We don't have any editable model */
	}

	@Override
	public void addTreeModelListener(TreeModelListener l) {
		listenerList.add(l);
	}

	@Override
	public void removeTreeModelListener(TreeModelListener l) {
		listenerList.remove(l);
	}

	private class TreeCallback implements OracleRmanUiTreeCallback {
		@Override
		public void onStateChanged(OracleRmanUiEntry entry) {
			OracleRmanUiTreeEntry ent;

			// A non-tree entry is reported as a change of its parent tree entry; such an entry
			// with no parent produces no event.
			if (entry instanceof OracleRmanUiTreeEntry) {
				ent = (OracleRmanUiTreeEntry) entry;
			} else {
				ent = entry.getParent();
				if (ent == null) {
					return;
				}
			}

			TreeModelEvent event = new TreeModelEvent(this, getEntryPath(ent));
			for (TreeModelListener listener : listenerList) {
				listener.treeNodesChanged(event);
			}
		}

		@Override
		public void onChildInserted(OracleRmanUiTreeEntry entry, int index, OracleRmanUiTreeEntry child) {
			// One-element index and child arrays describe a single insert at index under entry's
			// path.
			TreeModelEvent event = new TreeModelEvent(this, getEntryPath(entry), new int[] { index }, new Object[] { child });
			for (TreeModelListener listener : listenerList) {
				listener.treeNodesInserted(event);
			}
		}

		@Override
		public void onChildRemoved(OracleRmanUiTreeEntry entry, int index) {
			// Only the index of the removed child is passed, so the children array is left empty.
			TreeModelEvent event = new TreeModelEvent(this, getEntryPath(entry), new int[] { index }, new Object[] {});
			for (TreeModelListener listener : listenerList) {
				listener.treeNodesRemoved(event);
			}
		}

		@Override
		public void onStructureChanged(OracleRmanUiTreeEntry entry) {
			// Tells listeners to reload the whole subtree below entry rather than individual
			// nodes.
			TreeModelEvent event = new TreeModelEvent(this, getEntryPath(entry));
			for (TreeModelListener listener : listenerList) {
				listener.treeStructureChanged(event);
			}
		}
	}
}
