package com.jalvelio.common.thread;

/**
 * Makes the program's threads and sleeps for it. The threads are returned unstarted.
 */
public class ThreadControl {

    public static final ThreadControl INSTANCE = new ThreadControl();

    public Thread newThread(Runnable r, String name) {
        return new Thread(r, name);
    }

    /**
     * A thread that does not keep the JVM alive.
     */
    public Thread newDaemonThread(Runnable r, String name) {
        Thread thread = newThread(r, name);
        // setDaemon only works before start, which is why threads are handed out unstarted.
        thread.setDaemon(true);
        return thread;
    }

    public void sleep(long millis) throws InterruptedException {
        Thread.sleep(millis);
    }
}
