package com.jalvelio.selection;

import com.jalvelio.common.treepath.TreePath;
import com.jalvelio.selection.basic.BasicLayeredSelectionModelEditor;
import com.jalvelio.selection.basic.BasicSelectionModel;
import com.jalvelio.selection.schema.ItemNameFilterRef;
import com.jalvelio.selection.schema.NameFilterTemplate;
import com.jalvelio.selection.schema.SelectionElement;
import com.jalvelio.selection.schema.SelectionItem;
import com.jalvelio.selection.schema.SelectionModel;
import com.jalvelio.selection.schema.SelectionNode;
import com.jalvelio.selection.schema.StandardLayerId;
import com.jalvelio.selection.schema.StandardSelectionModel;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * Converts between a layered selection and its serialized form, the schema {@link SelectionModel}.
 * A saved layer holds the rule and filters of the empty path itself, and a tree of nodes named by
 * the path elements below it.
 */
public final class SelectionIO {

	/**
	 * The version written to a saved selection model.
	 */
	private static final int VERSION = 1;

	private SelectionIO() {
	}

	/**
	 * Replays the layers of the serialized model onto the editor, with every path placed below the
	 * root. The model's global filters have no counterpart in the editor and are not loaded.
	 */
	public static void load(SelectionModel model, TreePath root, BasicLayeredSelectionModelEditor target) {
		// One loader serves all layers, so every layer resolves refs against the same filter
		// templates.
		FilterLoader filterLoader = new FilterLoader(model.getFilters());
		for (StandardSelectionModel layer : model.getLayers()) {
			// A nameless node stands for the root itself, so the visitor applies the layer's own
			// rule and filters to the root and its nodes below it.
			SelectionNode rootNode = new SelectionNode();
			rootNode.setRule(layer.getRule());
			rootNode.getExclusionFilters().addAll(layer.getExclusionFilters());
			rootNode.getInclusionFilters().addAll(layer.getInclusionFilters());
			// A nameless node written by save for items under the root loads as the root again
			// here.
			rootNode.getChildren().addAll(layer.getNodes());
			rootNode.accept(new LoadStandardSelectionElementVisitor(
					filterLoader,
					root,
					target.getLayerEditor(toAuthority(layer.getId())),
					Function.identity()));
		}
	}

	/**
	 * The serialized form of the model; layers without any rule are left out.
	 */
	public static SelectionModel save(BasicSelectionModel model) {
		SelectionModel result = new SelectionModel();
		result.setVersion(VERSION);
		// Insertion order keeps the templates in refId order 1, 2, 3, the order filters were first
		// used.
		Map<ItemNameFilter, Integer> refIds = new LinkedHashMap<>();
		for (Authority authority : Authority.values()) {
			BasicSelectionModel.Layer layer = model.getLayer(authority);
			// A layer with no rule or filter is not written; it loads back as an empty layer, so
			// the result is the same.
			if (layer.getNodeRules().isEmpty() && layer.getItemRules().isEmpty()
					&& layer.getInclusionFilters().isEmpty() && layer.getExclusionFilters().isEmpty()) {
				continue;
			}
			// The rules are first written into a tree under a nameless root node, which stands for the
			// empty path.
			TreeWriter root = new TreeWriter(new SelectionNode());
			layer.getNodeRules().forEach((path, rule) -> root.at(path).node.setRule(rule));
			layer.getExclusionFilters().forEach(
					(path, filter) -> root.at(path).node.getExclusionFilters().add(ref(refIds, filter)));
			layer.getInclusionFilters().forEach(
					(path, filter) -> root.at(path).node.getInclusionFilters().add(ref(refIds, filter)));
			layer.getItemRules().forEach((path, rule) -> {
				SelectionItem item = new SelectionItem();
				item.setName(path.getName());
				item.setRule(rule);
				// The prefix one element shorter is the item's parent. For an item one level down
				// it is the empty path, that is, the root writer.
				root.at(path.elementAt(path.getElementCount() - 1)).node.getChildren().add(item);
			});

			StandardSelectionModel saved = new StandardSelectionModel();
			saved.setId(toLayerId(authority));
			// This is null when the empty path has no node rule.
			saved.setRule(root.node.getRule());
			saved.getExclusionFilters().addAll(root.node.getExclusionFilters());
			saved.getInclusionFilters().addAll(root.node.getInclusionFilters());
			// The layer lists nodes only, so items directly below the root go into a nameless node,
			// which loads as the root again.
			SelectionNode rootItems = null;
			for (SelectionElement child : root.node.getChildren()) {
				if (child instanceof SelectionNode) {
					saved.getNodes().add((SelectionNode) child);
				} else {
					// At most one nameless node is made per layer, on the first item found
					// directly below the root.
					if (rootItems == null) {
						rootItems = new SelectionNode();
						saved.getNodes().add(rootItems);
					}
					rootItems.getChildren().add(child);
				}
			}
			result.getLayers().add(saved);
		}
		// Templates are written after all layers, so a filter used in several layers gets one
		// template.
		refIds.forEach((filter, refId) -> {
			NameFilterTemplate template = new NameFilterTemplate();
			template.setRefId(refId);
			template.setRuleId(filter.getRuleId());
			// The filter keeps no name of its own; the required template name is its refId.
			template.setName(Integer.toString(refId));
			template.setRecursive(filter.isRecursive());
			template.setPattern(filter.getPattern().toSchema());
			result.getFilters().add(template);
		});
		return result;
	}

	/**
	 * A reference to the filter's template; equal filters share one template.
	 */
	private static ItemNameFilterRef ref(Map<ItemNameFilter, Integer> refIds, ItemNameFilter filter) {
		ItemNameFilterRef ref = new ItemNameFilterRef();
		// The size is read before the insert, so new filters get 1, 2, 3 in first-use order. Equal
		// filters, by ItemNameFilter.equals, get the same id.
		ref.setRefId(refIds.computeIfAbsent(filter, key -> refIds.size() + 1));
		return ref;
	}

	static Authority toAuthority(StandardLayerId id) {
		// A null id throws NullPointerException here. An id with no case throws
		// IllegalStateException.
		switch (id) {
			case SHADOW_COPY_FEATURE:
				return Authority.ShadowCopyFeature;
			case SYSTEM:
				return Authority.System;
			case PRIMARY_FEATURE:
				return Authority.PrimaryFeature;
			case SECONDARY_FEATURE:
				return Authority.SecondaryFeature;
			case PROFILE:
				return Authority.Profile;
			case USER:
				return Authority.User;
			case TERTIARY_FEATURE:
				return Authority.TertiaryFeature;
			default:
				throw new IllegalStateException("unknown layer id: " + id);
		}
	}

	private static StandardLayerId toLayerId(Authority authority) {
		// This is a reverse lookup through toAuthority; the first id that maps to the authority is
		// returned.
		for (StandardLayerId id : StandardLayerId.values()) {
			if (toAuthority(id) == authority) {
				return id;
			}
		}
		throw new IllegalStateException("no layer id for authority: " + authority);
	}

	/**
	 * A schema node being written, with its child nodes by name.
	 */
	private static final class TreeWriter {

		private final SelectionNode node;
		/**
		 * Holds one writer per child name, so rules for the same path land in one node.
		 */
		private final Map<String, TreeWriter> childNodes = new LinkedHashMap<>();

		TreeWriter(SelectionNode node) {
			this.node = node;
		}

		/**
		 * The writer of the node at the path below this one, made with its parents as needed.
		 */
		TreeWriter at(TreePath path) {
			TreeWriter writer = this;
			// elementAt(i) is the prefix of i elements. Starting at 1 skips the empty path, which
			// is this writer itself.
			for (int i = 1; i <= path.getElementCount(); i++) {
				writer = writer.child(path.elementAt(i).getName());
			}
			return writer;
		}

		private TreeWriter child(String name) {
			return childNodes.computeIfAbsent(name, key -> {
				SelectionNode child = new SelectionNode();
				child.setName(key);
				// The child joins its parent's children as soon as it is made, so the schema tree
				// grows as writers are created.
				node.getChildren().add(child);
				return new TreeWriter(child);
			});
		}
	}
}
