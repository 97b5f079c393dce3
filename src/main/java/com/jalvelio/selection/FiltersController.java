package com.jalvelio.selection;

import com.jalvelio.common.StringResource;
import com.jalvelio.dto.filters.FiltersModel;
import com.jalvelio.dto.web.FilterErrorInfo;
import com.jalvelio.dto.web.FilterField;
import com.jalvelio.selection.schema.FilterTemplate;
import com.jalvelio.selection.schema.GlobalSelectionModel;
import com.jalvelio.selection.schema.ItemNameFilterRef;
import com.jalvelio.selection.schema.NameFilterTemplate;
import com.jalvelio.selection.schema.SelectionModel;
import com.jalvelio.selection.schema.StandardLayerId;
import com.jalvelio.selection.schema.StandardSelectionModel;
import com.jalvelio.selection.schema.WildcardPattern;

import java.io.IOException;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalLong;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

/**
 * The user's name filters: the filter templates of the service's selection that the user layer's
 * global section refers to, so that a backup run leaves out the items they match at any depth. A
 * filter is known to the UI by its rule id.
 */
@RestController
public class FiltersController {

	private final SelectionModelStore store;
	private final StringResource strRes;

	@Autowired
	public FiltersController(SelectionModelStore store, StringResource strRes) {
		this.store = store;
		this.strRes = strRes;
	}

	@GetMapping("filters")
	public FiltersModel getFilters() throws IOException {
		// Lists only the templates that the user layer's global section refers to.
		return new FiltersModel(filters(store.get()));
	}

	/**
	 * Adds the filter with a new rule id and answers it: 422 with the errors of a filter without a
	 * name or a pattern, 409 when a filter of that name exists.
	 */
	@PostMapping("filters")
	public ResponseEntity<Object> create(@RequestBody FilterTemplate filter) throws IOException {
		// The store's own methods lock the store too, so no other change comes between read and write.
		synchronized (store) {
			SelectionModel model = store.get();
			// An empty id exempts no filter from the duplicate-name check.
			Optional<ResponseEntity<Object>> refused = check(model, filter, OptionalLong.empty());
			if (refused.isPresent()) {
				return refused.get();
			}
			// One above the highest refId among all templates, not only the user's, so the new
			// refId clashes with none. For example, refIds 3 and 7 give 8, and an empty model
			// gives 1.
			filter.setRefId(model.getFilters().stream().mapToInt(FilterTemplate::getRefId).max().orElse(0) + 1);
			// The rule id is found the same way. A template without a rule id counts as 0.
			filter.setRuleId(OptionalLong.of(model.getFilters().stream()
					.mapToLong(template -> template.getRuleId().orElse(0)).max().orElse(0) + 1));
			// The template and the reference to it are added together, because filters() shows
			// only templates that are referred to.
			model.getFilters().add(filter);
			ItemNameFilterRef ref = new ItemNameFilterRef();
			ref.setRefId(filter.getRefId());
			// userGlobal may first add the user layer or its global section to the model.
			userGlobal(model).getItemName().add(ref);
			store.set(model);
			return ResponseEntity.status(HttpStatus.CREATED).body(filter);
		}
	}

	/**
	 * Replaces the name and pattern of the filter: 404 when there is none of that rule id, 422 with
	 * the errors of a filter without a name or a pattern, or of a name another filter has.
	 */
	@PutMapping("filters/{id}")
	public ResponseEntity<Object> update(@PathVariable long id, @RequestBody FilterTemplate filter) throws IOException {
		synchronized (store) {
			SelectionModel model = store.get();
			// find searches only the user's filters, so a template that no user reference points
			// to answers 404.
			Optional<FilterTemplate> existing = find(model, id);
			if (existing.isEmpty()) {
				return ResponseEntity.notFound().build();
			}
			// The filter's own rule id is exempt from the duplicate-name check.
			Optional<ResponseEntity<Object>> refused = check(model, filter, OptionalLong.of(id));
			if (refused.isPresent()) {
				return refused.get();
			}
			// The refId is kept, so references from the layers still point here. The refId and
			// rule id sent in the body are ignored.
			filter.setRefId(existing.get().getRefId());
			filter.setRuleId(OptionalLong.of(id));
			// By identity: templates of the same pattern are equal.
			model.getFilters().replaceAll(template -> template == existing.get() ? filter : template);
			store.set(model);
			return ResponseEntity.noContent().build();
		}
	}

	/**
	 * Removes the filter and the references to it; an unknown rule id removes nothing.
	 */
	@DeleteMapping("filters/{id}")
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public void delete(@PathVariable long id) throws IOException {
		synchronized (store) {
			SelectionModel model = store.get();
			Optional<FilterTemplate> existing = find(model, id);
			// An unknown rule id stores nothing, and the answer is still 204.
			if (existing.isPresent()) {
				int refId = existing.get().getRefId();
				// Every template with this refId is removed, not only the one found.
				model.getFilters().removeIf(template -> template.getRefId() == refId);
				// References are removed from every layer, not only the user layer, so no
				// reference to a removed template remains.
				for (StandardSelectionModel layer : model.getLayers()) {
					if (layer.getGlobal() != null) {
						layer.getGlobal().getItemName().removeIf(ref -> ref.getRefId() == refId);
					}
				}
				store.set(model);
			}
		}
	}

	private Optional<ResponseEntity<Object>> check(SelectionModel model, FilterTemplate filter, OptionalLong id) {
		Map<FilterField, String> errors = new EnumMap<>(FilterField.class);
		// The name must not be null. A name of only spaces counts as missing.
		if (filter.getName().trim().isEmpty()) {
			errors.put(FilterField.NAME, strRes.getString("filters.name.missing"));
		}
		// The UI writes wildcards only; other patterns and time filters are not the user's filters.
		if (!(filter instanceof NameFilterTemplate)
				|| !(((NameFilterTemplate) filter).getPattern() instanceof WildcardPattern)
				|| ((WildcardPattern) ((NameFilterTemplate) filter).getPattern()).getPattern().stream()
						.allMatch(wildcard -> wildcard.trim().isEmpty())) {
			// An empty wildcard list, or one whose entries are all blank, also counts as missing.
			errors.put(FilterField.SPEC, strRes.getString("filters.spec.missing"));
		}
		// Names are compared exactly, case and spaces included. With an empty id, templates that
		// have no rule id are not counted either.
		boolean duplicate = filters(model).stream().anyMatch(template -> template.getName().equals(filter.getName())
				&& !template.getRuleId().equals(id));
		// A new filter whose only fault is a taken name gets a bare 409. If it has other errors,
		// the name error joins them in the 422.
		if (errors.isEmpty() && duplicate && id.isEmpty()) {
			return Optional.of(ResponseEntity.status(HttpStatus.CONFLICT).build());
		}
		// A change is answered with field errors only.
		if (duplicate) {
			errors.put(FilterField.NAME, strRes.getString("filters.name.taken"));
		}
		return errors.isEmpty() ? Optional.empty()
				: Optional.of(ResponseEntity.unprocessableEntity().body(new FilterErrorInfo(errors)));
	}

	private static Optional<FilterTemplate> find(SelectionModel model, long id) {
		// If two user filters share a rule id, the first in model order is used.
		return filters(model).stream().filter(template -> template.getRuleId().equals(OptionalLong.of(id))).findFirst();
	}

	/**
	 * The templates that the user layer's global section refers to.
	 */
	private static List<FilterTemplate> filters(SelectionModel model) {
		// Layers other than USER, and a USER layer without a global section, add no references.
		List<Integer> refIds = model.getLayers().stream()
				.filter(layer -> layer.getId() == StandardLayerId.USER && layer.getGlobal() != null)
				.flatMap(layer -> layer.getGlobal().getItemName().stream())
				.map(ItemNameFilterRef::getRefId)
				.collect(Collectors.toList());
		// Model order is kept. A refId referred to twice still yields its template only once.
		return model.getFilters().stream()
				.filter(template -> refIds.contains(template.getRefId()))
				.collect(Collectors.toList());
	}

	/**
	 * The global section of the user layer, made when missing.
	 */
	private static GlobalSelectionModel userGlobal(SelectionModel model) {
		// Only the first USER layer is used.
		StandardSelectionModel user = model.getLayers().stream()
				.filter(layer -> layer.getId() == StandardLayerId.USER)
				.findFirst()
				.orElseGet(() -> {
					StandardSelectionModel layer = new StandardSelectionModel();
					layer.setId(StandardLayerId.USER);
					// The new layer is added to the model, so it is stored with it.
					model.getLayers().add(layer);
					return layer;
				});
		if (user.getGlobal() == null) {
			user.setGlobal(new GlobalSelectionModel());
		}
		return user.getGlobal();
	}
}
