package com.jalvelio.service.report;

import com.jalvelio.common.StatusText;
import com.jalvelio.service.report.selection.ReportType;
import com.jalvelio.settings.SettingStore;

import java.nio.file.Path;

import org.thymeleaf.context.Context;

/**
 * A feature that adds its section to the selection report.
 */
public interface ReportContextService {

    /**
     * Sets the feature's variables of the report template, reading the feature's settings from the
     * config location.
     */
    void append(Context context, Path configLocation, StatusText statusText, boolean fsrEnabled,
                SettingStore settingStore, ReportType reportType);
}
