package com.jalvelio.ui.restore.progress;

/**
 * The progress of a restore; the restore setup logs under its name. The restore's progress shows
 * in the status label of the running tasks.
 */
public class RestoreProgressController {
}
