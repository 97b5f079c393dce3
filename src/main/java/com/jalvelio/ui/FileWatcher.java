package com.jalvelio.ui;

import com.jalvelio.common.file.FileService;
import com.jalvelio.common.thread.ThreadControl;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.time.Duration;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * Polls files for changes of their modification time, once a period, on a daemon thread. A file
 * that appears or disappears counts as changed. The consumer runs on the polling thread.
 */
public class FileWatcher {

    private final FileService fileService;
    private final Duration period;
    private final Map<Path, Consumer<Path>> consumers = new ConcurrentHashMap<>();
    private final Map<Path, Optional<FileTime>> lastSeen = new ConcurrentHashMap<>();

    private ScheduledExecutorService executor;

    public FileWatcher(FileService fileService, Duration period) {
        this.fileService = fileService;
        this.period = period;
    }

    /**
     * Watches the file from now on: its state at this call is the one later polls compare with.
     */
    public FileWatcher watch(Path file, Consumer<Path> onChange) {
        lastSeen.put(file, modified(file));
        consumers.put(file, onChange);
        return this;
    }

    public FileWatcher start() {
        executor = Executors.newSingleThreadScheduledExecutor(r -> ThreadControl.INSTANCE.newDaemonThread(r, "file-watcher"));
        executor.scheduleWithFixedDelay(this::poll, period.toMillis(), period.toMillis(), TimeUnit.MILLISECONDS);
        return this;
    }

    /**
     * Stops polling; the context calls it when it closes.
     */
    public void close() {
        if (executor != null) {
            executor.shutdownNow();
        }
    }

    private void poll() {
        consumers.forEach((file, consumer) -> {
            Optional<FileTime> now = modified(file);
            if (!Objects.equals(now, lastSeen.put(file, now))) {
                consumer.accept(file);
            }
        });
    }

    private Optional<FileTime> modified(Path file) {
        try {
            return Optional.of(fileService.readAttributes(file, BasicFileAttributes.class).lastModifiedTime());
        } catch (IOException e) {
            return Optional.empty();
        }
    }
}
