/*
 * Immutable record built through its nested Builder: each setter stores one field and returns the
 * builder so calls chain, and build copies the builder's current fields into a new record. Fields
 * never set stay null, and included stays false.
 */
package com.jalvelio.service.insight.index.models;

/**
 * One data store of a feature (a database, or a tablespace of one) for the insight index, and
 * whether the selection includes it.
 */
public class DataStoreFeatureRecord {

    private final String feature;
    private final String server;
    private final String database;
    private final String tableSpace;
    private final boolean included;
    private final String componentId;

    /**
     * Copies the values, so later builder calls do not change records already built; one builder
     * can build several records.
     */
    private DataStoreFeatureRecord(Builder builder) {
        this.feature = builder.feature;
        this.server = builder.server;
        this.database = builder.database;
        this.tableSpace = builder.tableSpace;
        this.included = builder.included;
        this.componentId = builder.componentId;
    }

    @Override
    public String toString() {
        // Fields that were never set print as null.
        return "DataStoreFeatureRecord{feature='" + feature + "', server='" + server + "', database='" + database
                + "', tableSpace='" + tableSpace + "', included=" + included + ", componentId='" + componentId + "'}";
    }

    /**
     * Setters may be called in any order; calling one twice keeps the last value.
     */
    public static class Builder {

        private String feature;
        private String server;
        private String database;
        private String tableSpace;
        private boolean included;
        private String componentId;

        public Builder feature(String feature) {
            this.feature = feature;
            return this;
        }

        public Builder server(String server) {
            this.server = server;
            return this;
        }

        public Builder database(String database) {
            this.database = database;
            return this;
        }

        public Builder tableSpace(String tableSpace) {
            this.tableSpace = tableSpace;
            return this;
        }

        public Builder included(boolean included) {
            this.included = included;
            return this;
        }

        public Builder componentId(String componentId) {
            this.componentId = componentId;
            return this;
        }

        public DataStoreFeatureRecord build() {
            return new DataStoreFeatureRecord(this);
        }
    }
}
