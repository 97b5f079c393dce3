/*
 * Holds one name and value of a restore request; the setup service copies each into the request's
 * map by name, where a later duplicate name replaces an earlier one.
 */
package com.jalvelio.ui.restore.setup;

import javax.annotation.Nullable;

/**
 * One named parameter of a restore request.
 */
public class RestoreParameter {

    private final String name;
    private final String value;

    public RestoreParameter(String name, @Nullable String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    @Nullable
    public String getValue() {
        return value;
    }
}
