package com.jalvelio.dto.web;

import com.jalvelio.common.treepath.TreePathStyle;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The operating system of the service's machine; its path style decides how the UI compares the
 * service's paths.
 */
public class WebOsInfo {

    private final String name;
    /**
     * The UI compares paths by this style, not by the rules of the platform the UI itself runs on.
     */
    private final TreePathStyle treePathStyle;

    @JsonCreator
    public WebOsInfo(
            @JsonProperty("name") String name,
            @JsonProperty("treePathStyle") TreePathStyle treePathStyle) {
        this.name = name;
        this.treePathStyle = treePathStyle;
    }

    public String getName() {
        return name;
    }

    public TreePathStyle getTreePathStyle() {
        return treePathStyle;
    }
}
