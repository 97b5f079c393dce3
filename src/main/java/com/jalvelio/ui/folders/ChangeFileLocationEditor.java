package com.jalvelio.ui.folders;

/**
 * The editor that moves a working folder, taken by the pages that show one.
 */
public class ChangeFileLocationEditor {
}
