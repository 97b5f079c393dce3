/*
 * Describes one found database as an immutable id and name pair that Jackson builds through the
 * annotated constructor and that compares by value.
 */
package com.jalvelio.dto.capita;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;
import java.util.UUID;

/**
 * A database found on a SQL Server.
 */
public class CapitaBaseDatabaseModel {

    private final String name;
    private final UUID id;

    @JsonCreator
    public CapitaBaseDatabaseModel(@JsonProperty("id") UUID id, @JsonProperty("name") String name) {
        this.id = id;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public UUID getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing exact classes means a subclass instance never equals a base one.
        if (o == null || getClass() != o.getClass()) return false;
        CapitaBaseDatabaseModel that = (CapitaBaseDatabaseModel) o;
        return Objects.equals(id, that.id) && Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal models land in one hash
        // bucket.
        return Objects.hash(id, name);
    }
}
