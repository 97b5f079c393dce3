package com.jalvelio.service.report.selection;

/**
 * The kind of selection report being made.
 */
public class ReportType {
}
