/*
 * Holds the state of one service task, which the task's own thread writes while other threads read
 * it to show the task's status. ServiceTasks moves the state from WAITING to RUNNING and then to
 * an end state, and it cancels the task through cancel. The body polls isCancelled, and every
 * message sent through setMessage replaces the stage. status copies all of these values into one
 * TaskStatus.
 */
package com.jalvelio.backup;

import com.jalvelio.common.CancellationSource;
import com.jalvelio.common.CancellationToken;
import com.jalvelio.common.StatusLevel;
import com.jalvelio.common.StringResource;
import com.jalvelio.dto.tasks.TaskStatus;
import com.jalvelio.messages.TaskEventId;
import com.jalvelio.messages.TaskLevelId;
import com.jalvelio.messages.TaskMessengerFactory;
import com.jalvelio.messages.TrayMessenger;

/**
 * One task of the service as it runs: its cancellation, and its stage and progress as the UI shows
 * them. The task's tray messages become its stage.
 */
public class RunningTask implements CancellationToken, TrayMessenger, TaskMessengerFactory.StatusText {

    private final String id;
    private final String heading;
    private final StringResource strRes;

    /**
     * Null until cancel is called, and then the source of the cancel; the fields are volatile
     * because other threads read them.
     */
    private volatile CancellationSource cancelledBy;
    private volatile TaskStatus.State state = TaskStatus.State.WAITING;
    private volatile long startTime;
    private volatile long endTime;
    private volatile String stage = "";
    private volatile String progressText = "";
    private volatile long progressValue;
    private volatile long progressTotal;

    RunningTask(String id, String heading, StringResource strRes) {
        this.id = id;
        this.heading = heading;
        this.strRes = strRes;
    }

    public String getId() {
        return id;
    }

    public String getHeading() {
        return heading;
    }

    @Override
    public boolean isCancelled() {
        return cancelledBy != null;
    }

    @Override
    public CancellationSource getSource() {
        return cancelledBy;
    }

    void cancel(CancellationSource source) {
        cancelledBy = source;
    }

    void setState(TaskStatus.State state) {
        // RUNNING stamps the start, any end state stamps the end, and WAITING stamps neither.
        if (state == TaskStatus.State.RUNNING) {
            startTime = System.currentTimeMillis();
        } else if (state != TaskStatus.State.WAITING) {
            endTime = System.currentTimeMillis();
        }
        this.state = state;
    }

    boolean isActive() {
        return state == TaskStatus.State.WAITING || state == TaskStatus.State.RUNNING;
    }

    public void setStage(String stage) {
        this.stage = stage;
    }

    public void setProgress(String text, long value, long total) {
        progressText = text;
        progressValue = value;
        progressTotal = total;
    }

    @Override
    public void setMessage(TaskLevelId level, TaskEventId eventId, String key, String... arguments) {
        // The cast passes the arguments to format as its varargs array rather than as one object.
        setStage(strRes.format(key, (Object[]) arguments));
    }

    @Override
    public void setStatusDuringTaskShutdown(StatusLevel level, String message) {
        setStage(message);
    }

    TaskStatus status() {
        // Elapsed is 0 before the start and counts up to now while the task runs; with a start at
        // 1000 and a current time of 4000 it gives 3000, and after the end it stays fixed.
        long elapsed = startTime == 0 ? 0 : (endTime == 0 ? System.currentTimeMillis() : endTime) - startTime;
        return new TaskStatus(id, heading, stage, state, elapsed, progressText, progressValue, progressTotal);
    }
}
