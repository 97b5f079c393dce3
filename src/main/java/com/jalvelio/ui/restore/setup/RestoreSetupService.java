package com.jalvelio.ui.restore.setup;

import com.jalvelio.dto.tasks.BackupInfo;
import com.jalvelio.dto.tasks.RestoreCheckResult;
import com.jalvelio.dto.tasks.RestoreRequest;
import com.jalvelio.dto.tasks.RestoreSetup;
import com.jalvelio.dto.tasks.TaskStatus;
import com.jalvelio.selection.SelectionIO;
import com.jalvelio.selection.basic.BasicSelectionModel;
import com.jalvelio.ui.RestService;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The restore setup's calls to the service. It keeps the model it loaded last, whose setup
 * {@link #save()} stores.
 */
public class RestoreSetupService {

    private final RestService restService;

    /**
     * Volatile because load and save can run on different threads; save must see the model that
     * was loaded last.
     */
    private volatile RestoreSetupModel model;

    public RestoreSetupService(RestService restService) {
        this.restService = restService;
    }

    /**
     * The setup of the last restore, for the backup and selection given.
     */
    public RestoreSetupModel load(BackupInfo backupInfo, BasicSelectionModel selectionModel) {
        RestoreSetup setup = restService.getForObject("restore/setup", RestoreSetup.class);
        // Every load replaces the kept model, so save always stores the most recent one.
        model = new RestoreSetupModel(backupInfo, selectionModel, setup.isOriginalLocation(), setup.getRestorePath());
        return model;
    }

    /**
     * The check of the file stores that a restore to the original location writes to.
     */
    public RestoreCheckResult mountCheck(BackupInfo backupInfo, BasicSelectionModel selectionModel) {
        // The check sends only the selection and the backup path; the chosen location plays no
        // part in it.
        RestoreRequest request = new RestoreRequest(SelectionIO.save(selectionModel),
                Map.of(RestoreRequest.BACKUP_PATH, backupInfo.getPath()));
        return restService.postForEntity("restore/check", request, RestoreCheckResult.class).getBody();
    }

    /**
     * Stores the loaded model's setup as the setup of the last restore.
     */
    public void save() {
        // Read once, so both values come from the same model even if a load runs meanwhile; load
        // must have run before this.
        RestoreSetupModel saved = model;
        restService.put("restore/setup", new RestoreSetup(saved.isOriginalLocation(), saved.getRestorePath()));
    }

    /**
     * Queues the restore.
     *
     * @return the id of its task
     */
    public String restore(BasicSelectionModel selectionModel, List<RestoreParameter> parameters) {
        // Keeps the parameters in their order; when two share a name, the later one's value wins.
        Map<String, String> values = new LinkedHashMap<>();
        parameters.forEach(parameter -> values.put(parameter.getName(), parameter.getValue()));
        RestoreRequest request = new RestoreRequest(SelectionIO.save(selectionModel), values);
        TaskStatus task = restService.postForEntity("restore", request, TaskStatus.class).getBody();
        return task.getId();
    }
}
