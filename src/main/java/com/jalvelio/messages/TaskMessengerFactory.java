/*
 * Creates the set of messengers for one task run from a list of factories, with the tray messenger
 * always added first.
 */
package com.jalvelio.messages;

import com.jalvelio.common.SettingsKeyCache;
import com.jalvelio.common.StatusLevel;
import com.jalvelio.common.issue.IssueHandler;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public interface TaskMessengerFactory {
	public static interface StatusText {
		public void setStatusDuringTaskShutdown(StatusLevel level, String message);
	}
	
	/**
	 * Returns empty when this factory does not want a messenger for the run.
	 */
	Optional<TaskMessenger> create(long currentTime, StatusText statusText, IssueHandler issueHandler, SettingsKeyCache settingsCache);

	/**
	 * Ignores all arguments and returns the same instance on every call.
	 */
	static TaskMessengerFactory singleton(TaskMessenger messenger) {
		return (dateInMillis, statusText, issueHandler, settingsKeyCache) -> Optional.of(messenger);
	}
	
	/**
	 * Keeps the factories' order after the tray entry and drops any factory that returned empty,
	 * so the list has at least one element.
	 */
	static List<TaskMessenger> generate(TrayMessenger tray, List<TaskMessengerFactory> factories, long currentTimeInMillis, StatusText statusText, IssueHandler issueHandler, SettingsKeyCache settingsKeyCache) {
		return Stream.concat(Stream.of(singleton(TaskMessenger.from(tray))), factories.stream())
				.map(f -> f.create(currentTimeInMillis, statusText, issueHandler, settingsKeyCache))
				.filter(Optional::isPresent)
				.map(Optional::get)
				.collect(Collectors.toList());
	}
}
