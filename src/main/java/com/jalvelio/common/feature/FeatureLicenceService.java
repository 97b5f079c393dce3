/*
 * Spring bean that says whether the account holds a licence for a feature, by matching the
 * feature's numeric id against the account's set of licence ids.
 */
package com.jalvelio.common.feature;

import com.jalvelio.common.AccountLicencesFactory;

import java.util.Set;

import org.springframework.stereotype.Component;

@Component
public class FeatureLicenceService {
    private final AccountLicencesFactory accountLicencesFactory;

    public FeatureLicenceService(
            AccountLicencesFactory accountLicencesFactory) {
        this.accountLicencesFactory = accountLicencesFactory;
    }

    public boolean isLicensed(IdentifiableFeature feature) {
        // The licence set is requested from the factory on each call rather than held in a field.
        Set<Integer> licences = this.accountLicencesFactory.getAccountLicences();
        return licences.contains(feature.getId());
    }

}
