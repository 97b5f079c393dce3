package com.jalvelio.service.insight.services;

import com.jalvelio.service.insight.calculations.calculator.InsightFeatureCounts;
import com.jalvelio.service.insight.index.models.DataStoreFeatureRecord;
import com.jalvelio.vss.model.VssTreeModel;

import java.io.IOException;
import java.util.List;

/**
 * A feature that reports its data stores to the insight index.
 */
public interface InsightFeatureService {

    /**
     * The number of the feature's licence (FeatureType).
     */
    int getId();

    /**
     * Deletes the feature's settings file; features that keep none do nothing.
     */
    default void removeModel() throws IOException {
    }

    /**
     * Returns one record per data store of the feature, each marking whether the selection
     * includes it.
     */
    List<DataStoreFeatureRecord> getInsightFeatureInfo(InsightFeatureCounts insightFeatureCounts, VssTreeModel writerModel);
}
