/*
 * Marker event with no fields, whose type alone is the signal.
 */
package com.jalvelio.common;

public class UnauthorizedSettingsRetrieveEvent {
}
