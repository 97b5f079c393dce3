/*
 * Combines brand details with the application's client version, so callers get names, title, home
 * page and icon from one object. Each getter asks the brand information or application info again
 * on every call and keeps no copy.
 */
package com.jalvelio.common.brand;

import com.jalvelio.shared.app.ApplicationInfo;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * This class enables a brand-aware application to access common information like title and version.
 */
public class BrandedApplicationInfo {

    private final ApplicationInfo applicationInfo;
    private final BrandInformation brandInformation;

    @Autowired
    public BrandedApplicationInfo(ApplicationInfo applicationInfo, BrandInformation brandInformation) {
        this.applicationInfo = applicationInfo;
        this.brandInformation = brandInformation;
    }

    public String getBrandName() {
        return brandInformation.getBrandName();
    }

    public String getBrandLongName() {
        return brandInformation.getBrandLongName();
    }

    public String getTitle() {
        // Example: brand name "Demo" and long client version "5.0.1" give the title "Demo 5.0.1";
        // a null part appears as the text "null".
        return brandInformation.getBrandName() + " " + applicationInfo.getLongClientVersion();
    }

    public String getHomePage() {
        return brandInformation.getHomePage();
    }

    public Path getIcon() {
        // Fixed relative path that does not depend on the brand. It is resolved against the
        // working directory when used.
        return Paths.get("brand", "images", "Runner1.ico");
    }

}
