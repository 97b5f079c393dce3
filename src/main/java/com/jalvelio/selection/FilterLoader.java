package com.jalvelio.selection;

import com.jalvelio.selection.schema.FilterTemplate;
import com.jalvelio.selection.schema.ItemNameFilterRef;
import com.jalvelio.selection.schema.NameFilterTemplate;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Resolves the filter references of a serialized selection against its filter templates.
 */
class FilterLoader {

	private final Map<Integer, FilterTemplate> templates = new HashMap<>();

	FilterLoader(List<FilterTemplate> filters) {
		for (FilterTemplate filter : filters) {
			// A later template with the same refId replaces an earlier one.
			templates.put(filter.getRefId(), filter);
		}
	}

	/**
	 * Fails when the reference names no template, or a template that is not a name filter.
	 */
	ItemNameFilter load(ItemNameFilterRef filterRef) {
		FilterTemplate template = templates.get(filterRef.getRefId());
		// instanceof is also false for null, so an unknown refId fails here too.
		if (!(template instanceof NameFilterTemplate)) {
			throw new IllegalStateException("no name filter template for refId " + filterRef.getRefId());
		}
		NameFilterTemplate nameTemplate = (NameFilterTemplate) template;
		// Each template gets a fresh converter, because its result is read back with getPattern
		// after accept.
		SchemaPatternConverter converter = new SchemaPatternConverter();
		nameTemplate.getPattern().accept(converter);
		return new ItemNameFilter(nameTemplate.getRuleId(), converter.getPattern(), nameTemplate.isRecursive());
	}
}
