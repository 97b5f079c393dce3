/*
 * Maps the HTTP endpoints for backups, restores and tasks onto BackupService, RestoreService and
 * ServiceTasks. Results pass through as transfer objects, and lookups that find nothing become 404
 * responses. Starting a backup or a restore gives back a TaskStatus, and the task endpoints can
 * list, read and stop that task by its id.
 */
package com.jalvelio.backup;

import com.jalvelio.dto.tasks.BackupInfo;
import com.jalvelio.dto.tasks.RestoreCheckResult;
import com.jalvelio.dto.tasks.RestoreRequest;
import com.jalvelio.dto.tasks.RestoreSetup;
import com.jalvelio.dto.tasks.TaskStatus;

import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.server.ResponseStatusException;

/**
 * The UI's calls for backups, restores and the tasks that run them.
 */
@RestController
public class BackupController {

    private final BackupService backupService;
    private final RestoreService restoreService;
    private final ServiceTasks tasks;

    /**
     * All three collaborators are injected through this constructor and held final.
     */
    @Autowired
    public BackupController(BackupService backupService, RestoreService restoreService, ServiceTasks tasks) {
        this.backupService = backupService;
        this.restoreService = restoreService;
        this.tasks = tasks;
    }

    /**
     * Starts a backup now.
     */
    @PostMapping("backups")
    public TaskStatus startBackup() {
        return backupService.startBackup();
    }

    @GetMapping("backups")
    public List<BackupInfo> getBackups() throws IOException {
        // Only complete backups come back, in the order BackupService.getBackups sorts them; each
        // descriptor is copied into a BackupInfo with its type, folder name and date.
        return backupService.getBackups().stream()
                .map(backup -> new BackupInfo(backup.getType(), backup.getPath(), backup.getDate()))
                .collect(Collectors.toList());
    }

    @GetMapping("restore/setup")
    public RestoreSetup getRestoreSetup() {
        return restoreService.getSetup();
    }

    /**
     * Saving answers 204 with no body; an IOException from the service is left to propagate.
     */
    @PutMapping("restore/setup")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void saveRestoreSetup(@RequestBody RestoreSetup setup) throws IOException {
        restoreService.saveSetup(setup);
    }

    @PostMapping("restore/check")
    public RestoreCheckResult checkRestore(@RequestBody RestoreRequest request) throws IOException {
        // Takes the same request body as startRestore but only returns the check result; no task
        // is started here.
        return restoreService.check(request);
    }

    @PostMapping("restore")
    public TaskStatus startRestore(@RequestBody RestoreRequest request) {
        return restoreService.startRestore(request);
    }

    /**
     * The tasks that wait or run.
     */
    @GetMapping("tasks")
    public List<TaskStatus> getTasks() {
        return tasks.getActive();
    }

    @GetMapping("tasks/{id}")
    public TaskStatus getTask(@PathVariable("id") String id) {
        // An id that ServiceTasks.get finds nothing for answers 404 rather than an empty body.
        return tasks.get(id).orElseThrow(() -> new ResponseStatusException(HttpStatus.NOT_FOUND));
    }

    @PostMapping("tasks/{id}/stop")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void stopTask(@PathVariable("id") String id) {
        // stop returns false when it has no task of that id to stop, which answers 404; otherwise
        // the response is 204.
        if (!tasks.stop(id)) {
            throw new ResponseStatusException(HttpStatus.NOT_FOUND);
        }
    }
}
