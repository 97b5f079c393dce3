/*
 * Filters a supplied list of features through cumulative stages: supported, then enabled for the
 * given settings, then ready. Each stage starts from the previous stage's result, so allReady
 * checks readiness only for features that passed isSupported and isEnabled. The supplier's order
 * is kept. The supplier is invoked on every query, so the set of features can differ between
 * calls, and each result is a new mutable list.
 */
package com.jalvelio.common.feature;

import com.jalvelio.common.StringResource;
import com.jalvelio.common.issue.IssueHandler;
import com.jalvelio.settings.SettingStore;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

public class FeatureRegistry {
    private final Supplier<List<Feature>> features;

    public FeatureRegistry(Supplier<List<Feature>> features) {
        this.features = features;
    }

    private List<Feature> allSupported() {
        List<Feature> features = Lists.newArrayList();
        features.addAll(this.features.get().stream()
                .filter(Feature::isSupported).collect(Collectors.toList()));
        return features;
    }

    public List<Feature> allEnabled(SettingStore settingStore) {
        List<Feature> features = Lists.newArrayList();
        // isEnabled is called only for supported features, so a feature is never asked about
        // settings on a platform where it is unsupported.
        features.addAll(this.allSupported().stream()
                .filter(feature -> feature.isEnabled(settingStore))
                .collect(Collectors.toList()));
        return features;
    }

    public List<Feature> allReady(
            StringResource strRes, SettingStore settingStore, IssueHandler issueHandler) {
        List<Feature> features = Lists.newArrayList();
        features.addAll(this.allEnabled(settingStore).stream()
                .filter(feature -> feature.isReady(strRes, settingStore, issueHandler))
                .collect(Collectors.toList()));
        return features;
    }

    /**
     * Unlike the other queries, this ignores support and enablement and returns every supplied
     * feature that implements IdentifiableFeature.
     */
    public List<IdentifiableFeature> allIdentifiableFeatures() {
        return this.features.get().stream()
                .filter(IdentifiableFeature.class::isInstance)
                .map(IdentifiableFeature.class::cast)
                .collect(Collectors.toList());
    }
}
