/*
 * Starts, tracks and cancels the service's backup and restore tasks. start numbers a task, records
 * it and queues its body on a single-thread executor, so each task waits until the ones before it
 * end. run brackets the body with messenger events for start, completion, cancellation or failure,
 * and it sets the task's state to match. getActive, get and stop read the same task map, which
 * start writes, under this object's lock.
 */
package com.jalvelio.backup;

import com.jalvelio.common.CancellationSource;
import com.jalvelio.common.SettingsKeyCache;
import com.jalvelio.common.StringResource;
import com.jalvelio.common.message.TaskCancellation;
import com.jalvelio.common.message.TaskCompletion;
import com.jalvelio.common.message.TaskFailure;
import com.jalvelio.dto.tasks.TaskStatus;
import com.jalvelio.messages.TaskEventId;
import com.jalvelio.messages.TaskInvocationType;
import com.jalvelio.messages.TaskLevelId;
import com.jalvelio.messages.TaskMessenger;
import com.jalvelio.messages.TaskMessengerFactory;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The backup and restore runs of the service. They run one after the other on one thread; each
 * gets an id of its kind and a number ("backup-1"), and its messages go to the task messengers.
 */
public class ServiceTasks {
    private static final Logger LOGGER = LoggerFactory.getLogger(ServiceTasks.class);

    /**
     * Each kind gives the id prefix and the four events sent to the messengers when a task of that
     * kind starts or ends.
     */
    public enum Kind {
        BACKUP("backup", TaskEventId.EVENT_BACKUP_STARTED_MANUAL, TaskEventId.EVENT_BACKUP_COMPLETED,
                TaskEventId.EVENT_BACKUP_CANCELLED, TaskEventId.EVENT_BACKUP_FAILED),
        RESTORE("restore", TaskEventId.EVENT_RESTORE_STARTED, TaskEventId.EVENT_RESTORE_COMPLETED,
                TaskEventId.EVENT_RESTORE_CANCELLED, TaskEventId.EVENT_RESTORE_FAILED);

        private final String name;
        private final TaskEventId started;
        private final TaskEventId completed;
        private final TaskEventId cancelled;
        private final TaskEventId failed;

        Kind(String name, TaskEventId started, TaskEventId completed, TaskEventId cancelled, TaskEventId failed) {
            this.name = name;
            this.started = started;
            this.completed = completed;
            this.cancelled = cancelled;
            this.failed = failed;
        }
    }

    /**
     * The work of a task; it ends early, with an exception, once the task is cancelled.
     */
    public interface Body {
        void run(RunningTask task) throws Exception;
    }

    private final StringResource strRes;
    private final List<TaskMessengerFactory> messengerFactories;
    /**
     * One thread runs the queued tasks one after another.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Tasks stay here after they end, so get can still report them; the map is guarded by this
     * object.
     */
    private final Map<String, RunningTask> tasks = new LinkedHashMap<>();
    /**
     * One counter serves both kinds, so a backup and then a restore get "backup-1" and
     * "restore-2".
     */
    private int lastNumber;

    public ServiceTasks(StringResource strRes, List<TaskMessengerFactory> messengerFactories) {
        this.strRes = strRes;
        this.messengerFactories = messengerFactories;
    }

    public synchronized TaskStatus start(Kind kind, String heading, Body body) {
        RunningTask task = new RunningTask(kind.name + "-" + ++lastNumber, heading, strRes);
        // The task is recorded before it is queued, so get and stop find it at once.
        tasks.put(task.getId(), task);
        executor.execute(() -> run(kind, task, body));
        return task.status();
    }

    private void run(Kind kind, RunningTask task, Body body) {
        long startTime = System.currentTimeMillis();
        List<TaskMessenger> messengers = TaskMessengerFactory.generate(task, messengerFactories, startTime, task,
                issue -> LOGGER.warn(issue.format(strRes)), new SettingsKeyCache());
        // Setting RUNNING stamps the start time that status measures from.
        task.setState(TaskStatus.State.RUNNING);
        try {
            messengers.forEach(messenger -> messenger.started(TaskInvocationType.MANUAL));
            send(messengers, TaskLevelId.INFO, kind.started, "task.0.started.on.1", task.getHeading(), new Date(startTime).toString());
            // A task cancelled while it waited ends here without running its body, and goes down
            // the cancelled path.
            if (task.isCancelled()) {
                throw new BackupCancelledException(strRes, task);
            }
            body.run(task);
            task.setState(TaskStatus.State.COMPLETED);
            send(messengers, TaskLevelId.INFO, kind.completed, "task.0.completed", task.getHeading());
            messengers.forEach(messenger -> messenger.completed(new TaskCompletion()));
        } catch (Exception e) {
            // Any exception counts as a cancel once the task is cancelled, and not only
            // BackupCancelledException.
            if (task.isCancelled()) {
                LOGGER.info("{} cancelled", task.getId(), e);
                task.setState(TaskStatus.State.CANCELLED);
                send(messengers, TaskLevelId.WARNING, kind.cancelled, "task.0.cancelled", task.getHeading());
                messengers.forEach(messenger -> messenger.cancelled(new TaskCancellation()));
            } else {
                LOGGER.error("{} failed", task.getId(), e);
                task.setState(TaskStatus.State.FAILED);
                // String.valueOf writes "null" for an exception that has no message.
                send(messengers, TaskLevelId.ERROR, kind.failed, "task.0.failed.1", task.getHeading(), String.valueOf(e.getMessage()));
                messengers.forEach(messenger -> messenger.failed(new TaskFailure()));
            }
        } finally {
            // The messengers are closed whichever way the task ended.
            messengers.forEach(TaskMessenger::close);
        }
    }

    private static void send(List<TaskMessenger> messengers, TaskLevelId level, TaskEventId eventId, String key, String... arguments) {
        messengers.forEach(messenger -> messenger.setMessage(level, eventId, key, arguments));
    }

    /**
     * The tasks that wait or run.
     */
    public synchronized List<TaskStatus> getActive() {
        return tasks.values().stream().filter(RunningTask::isActive).map(RunningTask::status).collect(Collectors.toList());
    }

    public synchronized Optional<TaskStatus> get(String id) {
        return Optional.ofNullable(tasks.get(id)).map(RunningTask::status);
    }

    /**
     * Cancels the task; a task that ended stays as it ended.
     *
     * @return false when there is no task of the id
     */
    public synchronized boolean stop(String id) {
        RunningTask task = tasks.get(id);
        if (task == null) {
            return false;
        }
        if (task.isActive()) {
            task.cancel(CancellationSource.USER);
        }
        return true;
    }

    @PreDestroy
    public void close() {
        // The keys are copied before every task is stopped; after shutdown, queued tasks still run
        // but end at the cancel check.
        new ArrayList<>(tasks.keySet()).forEach(this::stop);
        executor.shutdown();
    }
}
