package com.jalvelio.capita.common;

import java.util.Locale;

/**
 * The name of a SQL Server: HOST, HOST\INSTANCE, optionally followed by ,PORT. SQL Server names
 * are not case sensitive, so neither is equality; surrounding white space is ignored.
 */
public final class ServerName {

    private final String name;

    public ServerName(String name) {
        // Trimmed once here, so equals, hashCode and toString all see the same text. A null name
        // throws NullPointerException.
        this.name = name.trim();
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return name.equalsIgnoreCase(((ServerName) o).name);
    }

    @Override
    public int hashCode() {
        // Upper-cased in Locale.ROOT so that names differing only in case hash alike, as
        // equalsIgnoreCase in equals requires.
        return name.toUpperCase(Locale.ROOT).hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
