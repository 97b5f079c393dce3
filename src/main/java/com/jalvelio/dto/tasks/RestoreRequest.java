package com.jalvelio.dto.tasks;

import com.jalvelio.selection.schema.SelectionModel;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

/**
 * A restore: the entries of a backup it takes, as a saved selection over the paths in the backup,
 * and its parameters by name. Parameters the service does not name here (such as the backup's date
 * and type) are taken and left unused.
 */
public class RestoreRequest {

    /**
     * The folder the entries are restored below; absent or empty: each entry goes back to its
     * own path.
     */
    public static final String LOCATION = "location";
    /**
     * The path of the backup, as the service lists it.
     */
    public static final String BACKUP_PATH = "backup.path";

    /**
     * The selection runs over the paths inside the backup, not over the live file system.
     */
    private final SelectionModel selection;
    /**
     * Keyed by the names above. The values are strings, so any other kind of value has to be sent
     * as text.
     */
    private final Map<String, String> parameters;

    @JsonCreator
    public RestoreRequest(@JsonProperty("selection") SelectionModel selection,
                          @JsonProperty("parameters") Map<String, String> parameters) {
        this.selection = selection;
        this.parameters = parameters;
    }

    public SelectionModel getSelection() {
        return selection;
    }

    public Map<String, String> getParameters() {
        return parameters;
    }
}
