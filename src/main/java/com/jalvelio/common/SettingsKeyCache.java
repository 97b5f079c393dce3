package com.jalvelio.common;

/**
 * Settings keys read once for the task messengers of one task run.
 */
public class SettingsKeyCache {
}
