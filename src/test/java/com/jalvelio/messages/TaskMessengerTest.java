/*
 * Checks how tray messages are filtered by level, and how TaskMessengerFactory.generate assembles
 * the list of messengers. Each messenger is a lambda that records what reaches it.
 */
package com.jalvelio.messages;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;

class TaskMessengerTest {

    @Test
    void trayFilterPassesTheTriggerLevelAndAbove() {
        List<TaskLevelId> seen = new ArrayList<>();
        // The cast makes the lambda a TrayMessenger, so filterOnLevel can be called on it.
        TrayMessenger tray = ((TrayMessenger) (level, eventId, key, args) -> seen.add(level))
                .filterOnLevel(TaskLevelId.WARNING);

        tray.setMessage(TaskLevelId.INFO, TaskEventId.EVENT_BACKUP_COMPLETED, "k");
        tray.setMessage(TaskLevelId.WARNING, TaskEventId.EVENT_BACKUP_WARNINGS, "k");
        tray.setMessage(TaskLevelId.ERROR, TaskEventId.EVENT_BACKUP_ERRORS, "k");

        // INFO is below the WARNING trigger and is dropped. WARNING and ERROR reach the lambda in
        // the order they were sent.
        assertEquals(List.of(TaskLevelId.WARNING, TaskLevelId.ERROR), seen);
    }

    @Test
    void generatePutsTheTrayFirstAndDropsEmptyFactories() {
        List<String> keys = new ArrayList<>();
        TaskMessenger other = new TaskMessenger() { };
        // Two factories are given: one returns nothing and the other always returns other. The 0L
        // and nulls go to factories that ignore them.
        List<TaskMessenger> messengers = TaskMessengerFactory.generate(
                (level, eventId, key, args) -> keys.add(key),
                List.of((t, s, i, c) -> Optional.empty(), TaskMessengerFactory.singleton(other)),
                0L, null, null, null);

        // The empty factory adds nothing, so the list holds the tray and other.
        assertEquals(2, messengers.size());
        assertEquals(other, messengers.get(1));
        // Index 0 is the tray lambda, so the key reaches keys.
        messengers.get(0).setMessage(TaskLevelId.INFO, TaskEventId.EVENT_BACKUP_COMPLETED, "tray.key");
        assertEquals(List.of("tray.key"), keys);
    }
}
