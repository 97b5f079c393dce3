package com.jalvelio.ui.account;

import org.springframework.stereotype.Component;

/**
 * The change of the account's password, started from the backup account page.
 */
@Component
public class ChangePasswordFlow {
}
