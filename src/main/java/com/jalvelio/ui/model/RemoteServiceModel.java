package com.jalvelio.ui.model;

import com.jalvelio.dto.web.WebInfo;
import com.jalvelio.ui.RestService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * What the UI knows of the service it talks to, asked of the service's "info/web" call.
 */
@Component
public class RemoteServiceModel {

    private final RestService restService;

    @Autowired
    public RemoteServiceModel(RestService restService) {
        this.restService = restService;
    }

    /**
     * The service's operating system and version, as the service answers now.
     */
    public WebInfo getWebInfo() {
        // Not cached: every call sends a new request to the service and fails whenever that
        // request fails.
        return restService.getForObject("info/web", WebInfo.class);
    }
}
