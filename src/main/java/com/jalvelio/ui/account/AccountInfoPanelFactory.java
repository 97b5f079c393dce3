package com.jalvelio.ui.account;

import org.springframework.stereotype.Component;

/**
 * Makes the account info panel of the backup account page.
 */
@Component
public class AccountInfoPanelFactory {
}
