package com.jalvelio.service.insight.calculations.calculator;

/**
 * The counts an insight calculation has gathered for the features.
 */
public class InsightFeatureCounts {
}
