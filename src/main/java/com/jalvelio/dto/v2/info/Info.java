/*
 * Wraps an optional account for JSON transfer. Its field carries the minimum view tag, so when
 * that view is active the nested account is written with only id and name.
 */
package com.jalvelio.dto.v2.info;

import com.jalvelio.dto.v2.account.AccountDto;
import com.jalvelio.dto.v2.account.AccountDtoView;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonView;

import java.util.Optional;

public class Info {

  @JsonView(AccountDtoView.MinimumAccountView.class)
  private final Optional<AccountDto> account;

  @JsonCreator
  public Info(@JsonProperty("account") Optional<AccountDto> account) {
    this.account = account;
  }

  public Optional<AccountDto> getAccount() {
    return account;
  }
}
