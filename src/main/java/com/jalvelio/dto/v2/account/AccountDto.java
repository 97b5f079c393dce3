/*
 * Holds one account's data as an immutable value that Jackson builds through the annotated
 * constructor and reads back through the getters. Each field's view tag decides when it is
 * written: id and name are written under either view, and the other five fields only when the full
 * view is active.
 */
package com.jalvelio.dto.v2.account;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonView;

import java.time.Instant;
import java.util.Optional;

public class AccountDto {

  /**
   * Minimum-view fields are also written under the full view, because that view class extends this
   * one.
   */
  @JsonView(AccountDtoView.MinimumAccountView.class)
  private final String id;
  @JsonView(AccountDtoView.MinimumAccountView.class)
  private final String name;
  @JsonView(AccountDtoView.FullAccountView.class)
  private final String group;
  @JsonView(AccountDtoView.FullAccountView.class)
  private final String accountServer;
  @JsonView(AccountDtoView.FullAccountView.class)
  private final Optional<String> storageServer;
  @JsonView(AccountDtoView.FullAccountView.class)
  private final Long storageLimit;
  @JsonView(AccountDtoView.FullAccountView.class)
  private final Instant encryptionKeyLastChanged;

  /**
   * Parameters bind by JSON name, so key order in the input does not matter, but direct Java
   * callers must pass group before name, unlike the field order.
   */
  @JsonCreator
  public AccountDto(
      @JsonProperty("id") String id,
      @JsonProperty("group") String group,
      @JsonProperty("name") String name,
      @JsonProperty("accountServer") String accountServer,
      @JsonProperty("storageServer") Optional<String> storageServer,
      @JsonProperty("storageLimit") Long storageLimit,
      @JsonProperty("encryptionKeyLastChanged") Instant encryptionKeyLastChanged
  ) {
    this.id = id;
    this.group = group;
    this.name = name;
    this.accountServer = accountServer;
    this.storageServer = storageServer;
    this.storageLimit = storageLimit;
    this.encryptionKeyLastChanged = encryptionKeyLastChanged;
  }

  public String getId() {
    return id;
  }

  public String getGroup() {
    return group;
  }

  public String getName() {
    return name;
  }

  public String getAccountServer() {
    return accountServer;
  }

  public Optional<String> getStorageServer() {
    return storageServer;
  }

  public Long getStorageLimit() {
    return storageLimit;
  }

  public Instant getEncryptionKeyLastChanged() {
    return encryptionKeyLastChanged;
  }
}
