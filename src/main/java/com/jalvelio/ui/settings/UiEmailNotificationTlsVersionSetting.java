package com.jalvelio.ui.settings;

import org.springframework.stereotype.Component;

/**
 * The TLS version of the email notifications, a setting the email page takes.
 */
@Component
public class UiEmailNotificationTlsVersionSetting {
}
