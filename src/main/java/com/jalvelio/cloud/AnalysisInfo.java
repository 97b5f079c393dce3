package com.jalvelio.cloud;

/**
 * One entry of an analysis' AnalysisInfo list.
 */
public class AnalysisInfo {
}
