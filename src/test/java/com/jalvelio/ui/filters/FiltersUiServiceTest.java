/*
 * Each test starts a service on a fresh config folder, builds a RestService and a FiltersUiService
 * by hand against the service's port, and stores a selection that includes /data in the user
 * layer. The tests create, update and delete filters through FiltersUiService. They then check its
 * model list and the selection as the service stores it, read straight from the service's
 * SelectionModelStore bean rather than over REST. texts turns a refused edit into its error
 * strings.
 */
package com.jalvelio.ui.filters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalvelio.common.StringResource;
import com.jalvelio.common.databind.ObjectMapperFactory;
import com.jalvelio.common.treepath.TreePathFactory;
import com.jalvelio.selection.Authority;
import com.jalvelio.selection.SelectionIO;
import com.jalvelio.selection.SelectionModelStore;
import com.jalvelio.selection.basic.BasicLayeredSelectionModelEditor;
import com.jalvelio.selection.basic.BasicSelectionModel;
import com.jalvelio.service.ServiceApp;
import com.jalvelio.ui.RestService;
import com.jalvelio.ui.rest.AuthTemplateInterceptor;
import com.jalvelio.ui.rest.RestEndPoint;
import com.jalvelio.ui.rest.RestTemplateFactory;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URI;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The UI's name filters kept by a service started in the test, in the selection its backup runs take.
 */
class FiltersUiServiceTest {

    private static final TreePathFactory PATHS = new TreePathFactory(true);
    /**
     * Used only to render error messages into the texts the assertions compare.
     */
    private static final StringResource STR_RES = new StringResource();

    @TempDir
    Path configDir;

    private ServiceApp.Running service;
    private FiltersUiService filters;

    @BeforeEach
    void start() throws Exception {
        System.setProperty(ServiceApp.CONFIG_DIR_PROPERTY, configDir.toString());
        service = ServiceApp.start();
        ObjectMapper mapper = new ObjectMapperFactory().createMapper();
        RestEndPoint endPoint = RestEndPoint.fixed(URI.create("http://127.0.0.1:" + service.getPort()));
        RestService rest = new RestService(new RestTemplateFactory().create(endPoint, mapper, new AuthTemplateInterceptor()),
                endPoint);
        // The filter service, its model, the REST client and the mapper are all built here by
        // hand, so no UI context is involved.
        filters = new FiltersUiService(new FiltersUiModel(), rest, mapper);
        BasicLayeredSelectionModelEditor editor = new BasicLayeredSelectionModelEditor();
        editor.getLayerEditor(Authority.User).includeNode(PATHS.parse("/data"));
        // The selection must exist before each test, so that filters have included items to leave
        // out.
        rest.put("selection", SelectionIO.save(editor.build()));
    }

    @AfterEach
    void stop() throws Exception {
        service.close();
        System.clearProperty(ServiceApp.CONFIG_DIR_PROPERTY);
    }

    @Test
    void aCreatedFilterLeavesItsItemsOutOfTheBackupUntilItIsDeleted() throws Exception {
        // The ';'-separated spec is stored one pattern per line: "*.tmp;*.BAK" becomes
        // "*.tmp\n*.BAK".
        EditResponse created = filters.create("Temp files", "*.tmp;*.BAK");

        assertEquals(Map.of(), created.getErrors());
        FilterUiModel filter = created.getFilter().get();
        assertEquals(List.of("Temp files"), names(filters.getModel()));
        assertEquals("*.tmp\n*.BAK", filters.getModel().get(0).getSpec());
        BasicSelectionModel selection = backupSelection();
        // a.tmp two levels down is left out, and so is b.bak, which matches *.BAK only if case is
        // ignored.
        assertFalse(selection.includesItem(PATHS.parse("/data/sub/a.tmp")));
        assertFalse(selection.includesItem(PATHS.parse("/data/b.bak")));
        assertTrue(selection.includesItem(PATHS.parse("/data/c.txt")));

        // Deleting the filter empties the model and brings a.tmp back into the selection.
        filters.delete(filter);
        assertEquals(List.of(), filters.getModel());
        assertTrue(backupSelection().includesItem(PATHS.parse("/data/sub/a.tmp")));
    }

    @Test
    void aDuplicateNameABadSpecAndAnUnknownFilterAreRefusedAndARenameIsKept() {
        long id = filters.create("Logs", "*.log").getFilter().get().getId();
        filters.create("Temp", "*.tmp");

        // Four refusals: a duplicate name on create; a blank name with a spec made only of ';', a
        // newline and ',', which counts as no pattern; a rename to another filter's name; and id +
        // 100, which this fresh service has not issued.
        assertEquals(Map.of(EditResponse.Field.NAME, "A name filter of this name exists already."),
                texts(filters.create("Logs", "*.txt")));
        assertEquals(Map.of(EditResponse.Field.NAME, "Give the filter a name.",
                EditResponse.Field.SPEC, "Give at least one pattern."), texts(filters.create(" ", ";\n,")));
        assertEquals(Map.of(EditResponse.Field.NAME, "Another filter has this name."),
                texts(filters.update(id, "Temp", "*.log")));
        assertEquals(Map.of(EditResponse.Field.GENERIC, "This name filter no longer exists."),
                texts(filters.update(id + 100, "Other", "*.log")));

        // A valid update renames the filter in place, keeping it first, and stores its new spec.
        assertEquals(Map.of(), filters.update(id, "Old logs", "*.log.1").getErrors());
        assertEquals(List.of("Old logs", "Temp"), names(filters.getModel()));
        assertEquals("*.log.1", filters.getModel().get(0).getSpec());
    }

    private BasicSelectionModel backupSelection() throws Exception {
        return service.getBean(SelectionModelStore.class).edit(PATHS.create()).build();
    }

    private static List<String> names(List<FilterUiModel> list) {
        return list.stream().map(FilterUiModel::getName).collect(Collectors.toList());
    }

    /**
     * A refused edit carries no filter; each error field is mapped to its rendered text.
     */
    private static Map<EditResponse.Field, String> texts(EditResponse response) {
        assertFalse(response.getFilter().isPresent());
        return response.getErrors().entrySet().stream()
                .collect(Collectors.toMap(Map.Entry::getKey, entry -> entry.getValue().toText(STR_RES)));
    }
}
