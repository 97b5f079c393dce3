package com.jalvelio.network;

import java.util.function.UnaryOperator;

/**
 * Runs a task under a thread name derived from the running thread's name, and restores the name
 * afterwards (pool threads are reused).
 */
class ThreadNameCustomiser implements Runnable {

    private final Runnable task;
    private final UnaryOperator<String> nameMapper;

    ThreadNameCustomiser(Runnable task, UnaryOperator<String> nameMapper) {
        this.task = task;
        this.nameMapper = nameMapper;
    }

    @Override
    public void run() {
        Thread thread = Thread.currentThread();
        String name = thread.getName();
        thread.setName(nameMapper.apply(name));
        try {
            task.run();
        } finally {
            // Restored even when the task throws, so a reused pool thread never keeps an earlier
            // task's suffix.
            thread.setName(name);
        }
    }
}
