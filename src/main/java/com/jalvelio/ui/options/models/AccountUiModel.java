package com.jalvelio.ui.options.models;

import com.jalvelio.dto.account.Account;
import com.jalvelio.ui.RestService;

import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.client.HttpClientErrorException;

/**
 * The service's account, with the licences the account server gave it.
 */
@Component
public class AccountUiModel {

    private final RestService restService;

    @Autowired
    public AccountUiModel(RestService restService) {
        this.restService = restService;
    }

    /**
     * Asks the service, so not on the event dispatch thread; empty while the service has no account.
     */
    public Optional<Account> getAccount() {
        // A 404 from the service means "no account" and gives empty, and so does a null body.
        // Every other HTTP or transport error reaches the caller.
        try {
            return Optional.ofNullable(restService.getForObject("account", Account.class));
        } catch (HttpClientErrorException.NotFound e) {
            return Optional.empty();
        }
    }
}
