/*
 * Answers one GET with the OS name from the os.name system property, the path style bean chosen at
 * startup and the long client version, packed into a WebInfo.
 */
package com.jalvelio.service;

import com.jalvelio.common.treepath.TreePathStyle;
import com.jalvelio.dto.web.WebInfo;
import com.jalvelio.dto.web.WebOsInfo;
import com.jalvelio.shared.app.ApplicationInfo;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Tells the UI which machine the service runs on and which version it is.
 */
@RestController
public class WebInfoController {

    private final ApplicationInfo applicationInfo;
    private final TreePathStyle treePathStyle;

    @Autowired
    public WebInfoController(ApplicationInfo applicationInfo, TreePathStyle treePathStyle) {
        this.applicationInfo = applicationInfo;
        this.treePathStyle = treePathStyle;
    }

    @GetMapping("info/web")
    public WebInfo getWebInfo() {
        // os.name is read on each call; the path style tells the UI how the service's paths are
        // written.
        WebOsInfo os = new WebOsInfo(System.getProperty("os.name"), treePathStyle);
        return new WebInfo(os, applicationInfo.getLongClientVersion());
    }
}
