/*
 * Checks that FeatureRegistry narrows the features its supplier gives in stages, and that
 * FeatureLicenceService licenses features by id. The feature helper returns fixed answers and
 * ignores its arguments, so null settings and handlers are enough.
 */
package com.jalvelio.common.feature;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalvelio.common.StringResource;
import com.jalvelio.common.issue.IssueHandler;
import com.jalvelio.settings.SettingStore;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class FeatureRegistryTest {

    private static IdentifiableFeature feature(int id, boolean supported, boolean enabled, boolean ready) {
        return new IdentifiableFeature() {
            public int getId() { return id; }
            public String getInternalName() { return "f" + id; }
            public boolean isSupported() { return supported; }
            public boolean isEnabled(SettingStore settingStore) { return enabled; }
            public boolean isReady(StringResource strRes, SettingStore settingStore, IssueHandler issueHandler) {
                return ready;
            }
        };
    }

    @Test
    void eachStageNarrowsThePreviousOne() {
        IdentifiableFeature ready = feature(1, true, true, true);
        IdentifiableFeature notReady = feature(2, true, true, false);
        IdentifiableFeature disabled = feature(3, true, false, true);
        IdentifiableFeature unsupported = feature(4, false, true, true);
        // The supplier is a lambda returning a fixed list, so list order can be compared directly.
        FeatureRegistry registry = new FeatureRegistry(() -> List.of(ready, notReady, disabled, unsupported));

        // The unsupported feature is enabled but still dropped, and the disabled one is dropped
        // too. The survivors keep their supplier order, and readiness is only checked among them.
        // allIdentifiableFeatures still returns all four.
        assertEquals(List.of(ready, notReady), registry.allEnabled(null));
        assertEquals(List.of(ready), registry.allReady(StringResource.UNUSED, null, null));
        assertEquals(4, registry.allIdentifiableFeatures().size());
    }

    @Test
    void onlyFeaturesTheAccountHoldsAreLicensed() {
        // The account holds only id 1, so the feature with id 2 is not licensed even though it is
        // supported, enabled and ready.
        FeatureLicenceService service = new FeatureLicenceService(() -> Set.of(1));

        assertTrue(service.isLicensed(feature(1, true, true, true)));
        assertFalse(service.isLicensed(feature(2, true, true, true)));
    }
}
