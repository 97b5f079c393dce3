/*
 * Marker classes that select which account fields Jackson writes; the full view includes the
 * minimum one.
 */
package com.jalvelio.dto.v2.account;

public class AccountDtoView {

  public class MinimumAccountView {

  }

  public class FullAccountView extends MinimumAccountView {

  }
}
