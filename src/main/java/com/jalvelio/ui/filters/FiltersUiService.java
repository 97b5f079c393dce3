/*
 * Loads, creates, updates and deletes name filters through the REST service and keeps the
 * resulting FilterUiModel list in the shared FiltersUiModel. Server templates become UI rows
 * through toFilterUiModel, and user input goes the other way through createTemplate, which splits
 * the spec text into wildcard patterns. create and update map client errors to per-field messages
 * in an EditResponse. Conflicts and not-found get fixed resource texts, 422 bodies are parsed by
 * parseErrorInfo, and any other client error becomes a RuntimeException.
 */
package com.jalvelio.ui.filters;

import com.jalvelio.dto.filters.FiltersModel;
import com.jalvelio.dto.web.FilterErrorInfo;
import com.jalvelio.dto.web.FilterField;
import com.jalvelio.selection.ItemNameFilter;
import com.jalvelio.selection.Pattern;
import com.jalvelio.selection.SchemaPatternConverter;
import com.jalvelio.selection.schema.FilterTemplate;
import com.jalvelio.selection.schema.FilterTemplateVisitor;
import com.jalvelio.selection.schema.InvertedPattern;
import com.jalvelio.selection.schema.NameFilterTemplate;
import com.jalvelio.selection.schema.PatternVisitor;
import com.jalvelio.selection.schema.RegexPattern;
import com.jalvelio.selection.schema.TimeFilterTemplate;
import com.jalvelio.selection.schema.WildcardPattern;
import com.jalvelio.ui.RestService;
import com.jalvelio.ui.UiText;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.CharMatcher;
import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalLong;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Component;
import org.springframework.web.client.HttpClientErrorException;

@Component
public class FiltersUiService {

  private static final Logger LOGGER = LoggerFactory.getLogger(FiltersUiService.class);

  private final FiltersUiModel model;
  private final RestService restService;
  private final ObjectMapper objectMapper;

  @Autowired
  public FiltersUiService(FiltersUiModel model, RestService restService, ObjectMapper objectMapper) {
    this.model = model;
    this.restService = restService;
    this.objectMapper = objectMapper;
  }

  public List<FilterUiModel> getModel() {
    FiltersModel filtersModel = restService.getForObject("filters", FiltersModel.class);
    return loadModel(filtersModel);
  }

  /**
   * Replaces the model's whole filter list; templates that toFilterUiModel cannot show are dropped
   * rather than failing the load.
   */
  public List<FilterUiModel> loadModel(FiltersModel filtersModel) {
    List<FilterUiModel> list = Lists.newArrayList();
    for (FilterTemplate template : filtersModel.getFilters()) {
      toFilterUiModel(template).ifPresent(list::add);
    }
    model.setFilters(list);
    return model.getFilters();
  }

  /**
   * The server delete runs first, so if it throws, the filter stays in the local model.
   */
  void delete(FilterUiModel filter) {
    restService.delete("filters/{id}", filter.getId());
    model.remove(filter);
  }

  private NameFilterTemplate createTemplate(OptionalLong ruleId, String name, String spec) {
    WildcardPattern wildcard = new WildcardPattern();
    wildcard.setCaseSensitive(false);
    // Splits on newline, semicolon or comma and drops empty pieces; for example "*.tmp;*.bak"
    // followed by a newline gives ["*.tmp", "*.bak"]. Each piece becomes a case-insensitive
    // wildcard.
    wildcard.getPattern().addAll(
        Splitter.on(CharMatcher.anyOf("\n;,"))
            .omitEmptyStrings()
            .splitToList(spec));

    NameFilterTemplate template = new NameFilterTemplate();
    template.setRuleId(ruleId);
    // Only the name is trimmed; spec pieces keep their spaces, so "*.tmp; *.bak" yields " *.bak".
    template.setName(CharMatcher.whitespace().trimFrom(name));
    template.setRecursive(true);
    template.setPattern(wildcard);
    return template;
  }

  private Pattern convertTemplatePattern(com.jalvelio.selection.schema.Pattern pattern) {
    SchemaPatternConverter converter = new SchemaPatternConverter();
    pattern.accept(converter);
    return converter.getPattern();
  }

  private ItemNameFilter convertTemplateToFilter(NameFilterTemplate template) {
    Pattern pattern = convertTemplatePattern(template.getPattern());
    return new ItemNameFilter(template.getRuleId(), pattern, template.isRecursive());
  }

  public EditResponse create(String name, String spec) {
    NameFilterTemplate template = createTemplate(OptionalLong.empty(), name, spec);
    try {
      // The template the server returns supplies the new rule id, which a UI row needs; a null
      // body falls through to the error after the catch.
      FilterTemplate body = restService.postForEntity("filters", template, FilterTemplate.class).getBody();
      if (body != null) {
        FilterUiModel filter = toFilterUiModel(body).get();
        model.put(filter);
        return new EditResponse(filter, Collections.emptyMap());
      }
    }
    catch (HttpClientErrorException ex) {
      LOGGER.error("Could not create filter", ex);
      // 409 means the name is already taken and is shown against the name field.
      if (ex.getStatusCode() == HttpStatus.CONFLICT) {
        Map<EditResponse.Field, UiText> errors = Maps.newHashMap();
        errors.put(EditResponse.Field.NAME, UiText.resource("ui.filters.duplicate.name"));
        return new EditResponse(null, errors);
      }
      else if (ex.getStatusCode() == HttpStatus.UNPROCESSABLE_ENTITY) {
        return parseErrorInfo(ex);
      }
      // Any other client error status aborts with its reason phrase.
      throw new RuntimeException(ex.getStatusCode().getReasonPhrase());
    }
    LOGGER.error("Could not create filter");
    throw new RuntimeException("Could not create filter");
  }

  public EditResponse update(long ruleId, String name, String spec) {
    NameFilterTemplate template = createTemplate(OptionalLong.of(ruleId), name, spec);
    try {
      restService.put("filters/{id}", template, ruleId);
      // Built locally from the given name and spec text rather than read back from the server, so
      // the row shows the input as typed.
      FilterUiModel filter = new FilterUiModel(
          ruleId, name, spec, convertTemplateToFilter(template));
      model.put(filter);
      return new EditResponse(filter, Collections.emptyMap());
    }
    catch (HttpClientErrorException ex) {
      LOGGER.error("Could not create filter", ex);
      if (ex.getStatusCode() == HttpStatus.NOT_FOUND) {
        Map<EditResponse.Field, UiText> errors = Maps.newHashMap();
        errors.put(EditResponse.Field.GENERIC, UiText.resource("ui.filters.not.found"));
        return new EditResponse(null, errors);
      }
      if (ex.getStatusCode() == HttpStatus.UNPROCESSABLE_ENTITY) {
        return parseErrorInfo(ex);
      }
      throw new RuntimeException(ex.getStatusCode().getReasonPhrase());
    }
  }

  /**
   * Reads the 422 response body as FilterErrorInfo and maps each server field to a form field.
   * Fields other than NAME and SPEC land on GENERIC, where a later entry replaces an earlier one.
   * An unreadable body becomes a RuntimeException carrying the status reason.
   */
  private EditResponse parseErrorInfo(HttpClientErrorException ex) {
    try {
      FilterErrorInfo info =
          objectMapper.readValue(ex.getResponseBodyAsString(), FilterErrorInfo.class);
      Map<EditResponse.Field, UiText> errors = Maps.newHashMap();
      for (Map.Entry<FilterField, String> entry : info.getErrors().entrySet()) {
        switch (entry.getKey()) {
          case NAME:
            errors.put(EditResponse.Field.NAME, UiText.literal(entry.getValue()));
            continue;
          case SPEC:
            errors.put(EditResponse.Field.SPEC, UiText.literal(entry.getValue()));
            continue;
          default:
            errors.put(EditResponse.Field.GENERIC, UiText.literal(entry.getValue()));
            continue;
        }
      }
      return new EditResponse(null, errors);
    }
    catch (IOException e) {
      throw new RuntimeException(ex.getStatusCode().getReasonPhrase());
    }
  }

  private Optional<FilterUiModel> toFilterUiModel(FilterTemplate template) {
    // The AtomicReference is a mutable holder the anonymous visitors can write to; it stays null
    // for any template that yields no row.
    AtomicReference<FilterUiModel> result = new AtomicReference<>();
    template.accept(new FilterTemplateVisitor() {
      @Override
      public void visit(NameFilterTemplate subject) {
        subject.getPattern().accept(new PatternVisitor() {

          @Override
          public void visit(InvertedPattern pattern) {
          }

          @Override
          public void visit(WildcardPattern pattern) {
            // Only a name template with a wildcard pattern and a rule id produces a row; inverted
            // and regex patterns and time templates leave the result empty.
            template.getRuleId().ifPresent(id -> {
              ItemNameFilter filter = FiltersUiService.this.convertTemplateToFilter(subject);
              // Patterns are joined with newlines, which createTemplate splits again, so editing a
              // row round-trips; for example ["*.tmp", "*.bak"] becomes "*.tmp" and "*.bak" on two
              // lines.
              result.set(new FilterUiModel(
                  id, template.getName(), Joiner.on('\n').join(pattern.getPattern()), filter));
            });
          }

          @Override
          public void visit(RegexPattern pattern) {
          }
        });
      }

      @Override
      public void visit(TimeFilterTemplate subject) {
      }
    });
    return Optional.ofNullable(result.get());
  }
}
