/*
 * Holds one immutable snapshot of a running task's status, copied field by field from the
 * service's TaskStatus by the monitor. Every field is set once in the constructor and only read
 * after that.
 */
package com.jalvelio.ui.tasks.background;

/**
 * How far a running task has come; the elapsed time is in milliseconds.
 */
public class BackgroundTaskInfo {

    private final String heading;
    private final String stage;
    private final long elapsedTime;
    private final String progressText;
    /**
     * The progress value and total are kept exactly as given; working out any ratio between them
     * is left to whoever reads the snapshot.
     */
    private final long progressValue;
    private final long progressTotal;

    public BackgroundTaskInfo(String heading, String stage, long elapsedTime, String progressText, long progressValue, long progressTotal) {
        this.heading = heading;
        this.stage = stage;
        this.elapsedTime = elapsedTime;
        this.progressText = progressText;
        this.progressValue = progressValue;
        this.progressTotal = progressTotal;
    }

    public String getHeading() {
        return heading;
    }

    public String getStage() {
        return stage;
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
