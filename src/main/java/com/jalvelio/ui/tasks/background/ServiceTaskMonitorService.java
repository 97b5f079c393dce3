/*
 * Keeps at most one followed task id, taskId, which is read and written only while holding this
 * object's lock. isRunning polls the service's task list and brings taskId up to date: it drops
 * the followed task once the list no longer has it, and otherwise adopts the first listed task of
 * this kind. getTaskInfo fetches the followed task's status and treats a missing task, or one that
 * is neither WAITING nor RUNNING, as ended. Ending the followed task clears taskId and posts a
 * TaskCompleteEvent. TaskEvents and RestoreStartedEvents arriving on the event bus can set or
 * clear the followed task.
 */
package com.jalvelio.ui.tasks.background;

import com.jalvelio.dto.tasks.TaskStatus;
import com.jalvelio.ui.RestService;
import com.jalvelio.ui.restore.RestoreStartedEvent;
import com.jalvelio.ui.tasks.TaskActivationEvent;
import com.jalvelio.ui.tasks.TaskCompleteEvent;
import com.jalvelio.ui.tasks.TaskCompletionEvent;
import com.jalvelio.ui.tasks.TaskEvent;
import com.jalvelio.ui.tasks.TasksController;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.web.client.HttpClientErrorException;

/**
 * Watches the service's tasks of one kind, the name before the dash of their ids ("backup",
 * "restore"), through the service's task calls. It follows one task at a time, the oldest that
 * waits or runs: one it is told of on the event bus, or else one it finds among the service's
 * tasks. Once that task has ended it posts a {@link TaskCompleteEvent}.
 */
public class ServiceTaskMonitorService implements BackgroundTaskMonitorService, TasksController {

    private final RestService restService;
    private final EventBus eventBus;
    private final String taskName;

    /**
     * Null while no task is followed.
     */
    private String taskId;

    public ServiceTaskMonitorService(RestService restService, EventBus eventBus, String taskName) {
        this.restService = restService;
        this.eventBus = eventBus;
        this.taskName = taskName;
        // Registering here means the @Subscribe methods receive events as soon as the object
        // exists.
        eventBus.register(this);
    }

    @Override
    public boolean isRunning() {
        // The list is fetched before taking the lock, so event handlers are not held up by the
        // HTTP call. With taskName "backup", the id "backup-7" matches and "restore-7" does not.
        List<String> active = Arrays.stream(restService.getForObject("tasks", TaskStatus[].class))
                .map(TaskStatus::getId)
                .filter(id -> id.startsWith(taskName + "-"))
                .collect(Collectors.toList());
        synchronized (this) {
            // The ending is handled before any adoption, so a single call can post the old task's
            // completion and then take up the next active one.
            if (taskId != null && !active.contains(taskId)) {
                new TaskCompletionEvent(taskId).process(this);
            }
            if (taskId == null && !active.isEmpty()) {
                // Takes the first id in the order the service lists them.
                new TaskActivationEvent(active.get(0)).process(this);
            }
            return taskId != null;
        }
    }

    @Override
    public Optional<BackgroundTaskInfo> getTaskInfo() {
        // Only the id is read under the lock; the status request below runs without holding it.
        String id = getTaskId();
        if (id == null) {
            return Optional.empty();
        }
        TaskStatus status;
        try {
            status = restService.getForObject("tasks/{id}", TaskStatus.class, id);
        } catch (HttpClientErrorException.NotFound e) {
            // The service started again and no longer knows the task.
            status = null;
        }
        if (status == null || (status.getState() != TaskStatus.State.WAITING && status.getState() != TaskStatus.State.RUNNING)) {
            // Goes through handleEvent, which takes the lock; onTaskCompleted clears taskId only
            // if it still equals this id, so nothing changes if another thread has already moved
            // on.
            handleEvent(new TaskCompletionEvent(id));
            return Optional.empty();
        }
        return Optional.of(new BackgroundTaskInfo(status.getHeading(), status.getStage(), status.getElapsedTime(),
                status.getProgressText(), status.getProgressValue(), status.getProgressTotal()));
    }

    @Override
    public void stop() {
        String id = getTaskId();
        if (id != null) {
            // Only asks the service to stop the task; taskId stays set until isRunning or
            // getTaskInfo sees that the task has ended.
            restService.postForEntity("tasks/{id}/stop", null, Void.class, id);
        }
    }

    private synchronized String getTaskId() {
        return taskId;
    }

    @Override
    public synchronized void onTaskActivated(TaskActivationEvent event) {
        // Only the first activation is taken; while a task is followed, later activations are
        // ignored.
        if (taskId == null && event.getTaskName().equals(taskName)) {
            taskId = event.getTaskId();
        }
    }

    @Override
    public synchronized void onTaskCompleted(TaskCompletionEvent event) {
        // equals is called on the event's id, so while taskId is null no completion event matches.
        if (event.getTaskId().equals(taskId)) {
            taskId = null;
            eventBus.post(new TaskCompleteEvent());
        }
    }

    @Subscribe
    public synchronized void handleEvent(TaskEvent event) {
        event.process(this);
    }

    @Subscribe
    public void handleEvent(RestoreStartedEvent event) {
        // Both monitors receive this event; onTaskActivated keeps it only when the event's task
        // name equals this monitor's taskName.
        handleEvent(new TaskActivationEvent(event.getTaskId()));
    }
}
