/*
 * Declares no members; FormatConfig builds it as a bean and ElapsedTimeFormatters keeps it.
 */
package com.jalvelio.common.format;

public class CoarseElapsedTimeFormatter {
}
