package com.jalvelio.ui.orarman;

/**
 * Posted when the user left a database form without saving.
 */
class DatabaseUiCancelEvent {
}
