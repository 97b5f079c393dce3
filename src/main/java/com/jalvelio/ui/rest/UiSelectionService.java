package com.jalvelio.ui.rest;

import com.jalvelio.dto.selection.SelectionCommand;
import com.jalvelio.dto.selection.SelectionCommandResult;
import com.jalvelio.ui.RestService;

import java.util.Collections;
import java.util.List;
import java.util.OptionalLong;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Changes a feature's selection in the service: POST &lt;basePath&gt;/&lt;action&gt; with the
 * entries, answered with those the action failed for.
 */
public class UiSelectionService {

    /**
     * Entry kind used by the node helpers for a single node path.
     */
    private static final String NODE = "node";

    private final RestService restService;
    private final String basePath;

    UiSelectionService(RestService restService, String basePath) {
        this.restService = restService;
        this.basePath = basePath;
    }

    /**
     * The action is include, exclude, remove or clear.
     */
    public SelectionCommandResult select(String action, OptionalLong filterId, List<SelectionCommand.Entry> entries) {
        // The action is joined without encoding: "oracle-rman/selection" and "include" give
        // "oracle-rman/selection/include".
        return restService.postForEntity(basePath + "/" + action, new SelectionCommand(filterId, entries),
                SelectionCommandResult.class).getBody();
    }

    /**
     * The path is given as segments, which the error message joins with '/'.
     */
    public void includeNode(String[] path) {
        selectNode("include", path);
    }

    public void removeNode(String[] path) {
        selectNode("remove", path);
    }

    public void clearNode(String[] path) {
        selectNode("clear", path);
    }

    /**
     * Throws when the service could not apply the action to the node.
     */
    private void selectNode(String action, String[] path) {
        // Node actions send no filter id and exactly one entry.
        SelectionCommandResult result = select(action, OptionalLong.empty(),
                Collections.singletonList(new SelectionCommand.Entry(NODE, path)));
        // Any error entry counts as failure; segments {"a", "b"} appear in the message as "/a/b".
        if (!result.getErrors().isEmpty()) {
            throw new IllegalStateException("The service could not " + action + " node /" + String.join("/", path));
        }
    }

    /**
     * Spring bean; each create call returns a new service, and all of them share one RestService.
     */
    @Component
    public static class Factory {

        private final RestService restService;

        @Autowired
        public Factory(RestService restService) {
            this.restService = restService;
        }

        /**
         * The service of the feature whose selection calls lie under the base path, such as
         * "oracle-rman/selection".
         */
        public UiSelectionService create(String basePath) {
            return new UiSelectionService(restService, basePath);
        }
    }
}
