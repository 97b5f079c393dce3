package com.jalvelio.service.account;

import com.jalvelio.dto.account.Account;

import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * The service's account for the UI.
 */
@RestController
public class AccountController {

    private final AccountService accountService;

    @Autowired
    public AccountController(AccountService accountService) {
        this.accountService = accountService;
    }

    /**
     * The account with the licences of its last retrieval; 404 while no account is set.
     */
    @GetMapping("account")
    public ResponseEntity<Account> getAccount() {
        // Credentials only decide between an answer and 404. The licences are the last retrieved
        // set in ascending id order, and empty before any retrieval.
        return ResponseEntity.of(accountService.getCredentials().map(credentials -> new Account(
                accountService.getAccountLicences().stream().sorted().map(Account.Licence::new)
                        .collect(Collectors.toList()))));
    }
}
