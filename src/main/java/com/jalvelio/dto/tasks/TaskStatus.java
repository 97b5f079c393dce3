/*
 * Holds one snapshot of a task as the service reports it: heading, current stage, lifecycle state,
 * elapsed time and progress. All fields are set once by the JSON creator and only read back, so a
 * later status of the same task arrives as a new instance with the same id.
 */
package com.jalvelio.dto.tasks;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A task of the service, such as a backup or a restore run. Its id is its kind, a dash and a
 * number ("backup-1"); the elapsed time is in milliseconds.
 */
public class TaskStatus {

    /**
     * Read from JSON by constant name, so a state string outside these five fails deserialization.
     */
    public enum State {
        WAITING,
        RUNNING,
        COMPLETED,
        CANCELLED,
        FAILED
    }

    private final String id;
    private final String heading;
    private final String stage;
    private final State state;
    private final long elapsedTime;
    private final String progressText;
    /**
     * Progress is progressValue out of progressTotal; for example 30 of 120 is a quarter done.
     * Nothing here keeps the value within the total or the total above zero, so a ratio needs a
     * guard for a zero total.
     */
    private final long progressValue;
    private final long progressTotal;

    /**
     * The primitive long properties read as 0 when the JSON leaves them out, not as null.
     */
    @JsonCreator
    public TaskStatus(@JsonProperty("id") String id,
                      @JsonProperty("heading") String heading,
                      @JsonProperty("stage") String stage,
                      @JsonProperty("state") State state,
                      @JsonProperty("elapsedTime") long elapsedTime,
                      @JsonProperty("progressText") String progressText,
                      @JsonProperty("progressValue") long progressValue,
                      @JsonProperty("progressTotal") long progressTotal) {
        this.id = id;
        this.heading = heading;
        this.stage = stage;
        this.state = state;
        this.elapsedTime = elapsedTime;
        this.progressText = progressText;
        this.progressValue = progressValue;
        this.progressTotal = progressTotal;
    }

    public String getId() {
        return id;
    }

    public String getHeading() {
        return heading;
    }

    public String getStage() {
        return stage;
    }

    public State getState() {
        return state;
    }

    public long getElapsedTime() {
        return elapsedTime;
    }

    public String getProgressText() {
        return progressText;
    }

    public long getProgressValue() {
        return progressValue;
    }

    public long getProgressTotal() {
        return progressTotal;
    }
}
