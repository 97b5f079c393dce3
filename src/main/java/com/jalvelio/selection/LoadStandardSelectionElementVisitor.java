/*
 * Replays a serialized tree of selection rules into a StandardSelectionEditor as include and
 * exclude calls at tree paths. Each element's path is its parent path, extended by the element's
 * name when it has one, then passed through renameFunction. For a node, its own rule is applied
 * first, then its exclusion filters, then its inclusion filters, and only then are its children
 * visited, so a parent is always set before its descendants.
 */
package com.jalvelio.selection;

import com.jalvelio.common.treepath.TreePath;
import com.jalvelio.selection.schema.ItemNameFilterRef;
import com.jalvelio.selection.schema.SelectionElement;
import com.jalvelio.selection.schema.SelectionElementVisitor;
import com.jalvelio.selection.schema.SelectionItem;
import com.jalvelio.selection.schema.SelectionNode;

import java.util.function.Function;

/**
 * Walks the elements of the serialized selection rules and carries them over
 * into the path editor.
 */
class LoadStandardSelectionElementVisitor implements SelectionElementVisitor {
	
	private final FilterLoader filterLoader;
	private final TreePath parentPath;
	private final StandardSelectionEditor editor;
	private final Function<TreePath, TreePath> renameFunction;
	
	LoadStandardSelectionElementVisitor(
			FilterLoader filterLoader,
			TreePath parentPath,
			StandardSelectionEditor editor,
			Function<TreePath, TreePath> renameFunction
	) {
		this.filterLoader = filterLoader;
		this.parentPath = parentPath;
		this.editor = editor;
		this.renameFunction = renameFunction;
	}
	
	/**
	 * For example, with parent a/b, a null name gives rename(a/b) and the name c gives
	 * rename(a/b/c).
	 */
	private TreePath getEntryPath(String name) {
		if (name == null) {
			return renameFunction.apply(parentPath);
		}
		return renameFunction.apply(parentPath.append(name));
	}
	
	@Override
	public void visit(SelectionItem item) {
		TreePath path = getEntryPath(item.getName());
		switch (item.getRule()) {
			case INCLUSION:
				editor.includeItem(path);
				break;
			case EXCLUSION:
				editor.excludeItem(path);
				break;
			default:
				// An item rule other than inclusion or exclusion ends the whole load with an
				// exception.
				throw new IllegalStateException("unknown item rule type: " + item.getRule());
		}
	}
	
	@Override
	public void visit(SelectionNode node) {
		TreePath path = getEntryPath(node.getName());
		switch (node.getRule()) {
			case INCLUSION:
				editor.includeNode(path);
				break;
			case EXCLUSION:
				editor.excludeNode(path);
				break;
			case EXCLUDE_CONTENTS:
				editor.excludeContents(path);
				break;
			case INHERITED:
				// Nothing to do: the current rule is inherited
				break;
			default:
				throw new IllegalStateException("unknown node rule type: " + node.getRule());
		}
		// A null filter list is skipped; each filter reference is loaded and applied at this
		// node's path.
		if (node.getExclusionFilters() != null) {
			for (ItemNameFilterRef filterRef : node.getExclusionFilters()) {
				editor.excludeNode(path, filterLoader.load(filterRef));
			}
		}
		if (node.getInclusionFilters() != null) {
			for (ItemNameFilterRef filterRef : node.getInclusionFilters()) {
				editor.includeNode(path, filterLoader.load(filterRef));
			}
		}
		// The child visitor shares the loader, editor and rename function, but its parent path has
		// already been renamed, so renameFunction is applied again to each child path built on it.
		LoadStandardSelectionElementVisitor childLoader = new LoadStandardSelectionElementVisitor(
				filterLoader,
				path,
				editor,
				renameFunction
		);
		for (SelectionElement element : node.getChildren()) {
			element.accept(childLoader);
		}
	}

}
