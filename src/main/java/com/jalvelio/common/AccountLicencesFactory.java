/*
 * Supplies the set of integer licences for the account.
 */
package com.jalvelio.common;

import java.util.Set;

public interface AccountLicencesFactory {

    Set<Integer> getAccountLicences();

}
