/*
 * Declares no members, so it has only the default constructor.
 */
package com.jalvelio.common.format;

public class FileCountFormatter {
}
