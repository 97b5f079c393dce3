/*
 * Transfer model of the Oracle RMAN feature, built either by Jackson through the creator or in
 * code through the Builder. The Builder's setters chain, and build passes the three values
 * straight to the constructor.
 */
package com.jalvelio.dto.orarman;

import com.jalvelio.selection.schema.SelectionModel;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Transfer model of the Oracle RMAN feature: its selection, as the UI's panel loads it.
 */
public class OracleRmanModel {

    /**
     * version is a plain int, so JSON without it binds as 0.
     */
    private final int version;
    private final boolean licensed;
    private final SelectionModel selectionModel;

    @JsonCreator
    public OracleRmanModel(
            @JsonProperty("version") int version,
            @JsonProperty("licensed") boolean licensed,
            @JsonProperty("selectionModel") SelectionModel selectionModel) {
        this.version = version;
        this.licensed = licensed;
        this.selectionModel = selectionModel;
    }

    public static Builder builder() {
        return new Builder();
    }

    public int getVersion() {
        return version;
    }

    public boolean isLicensed() {
        return licensed;
    }

    public SelectionModel getSelectionModel() {
        return selectionModel;
    }

    public static class Builder {

        private int version;
        private boolean licensed;
        private SelectionModel selectionModel;

        /**
         * The private constructor leaves builder() as the only way to get a Builder.
         */
        private Builder() {
        }

        public Builder version(int version) {
            this.version = version;
            return this;
        }

        public Builder licensed(boolean licensed) {
            this.licensed = licensed;
            return this;
        }

        public Builder selectionModel(SelectionModel selectionModel) {
            this.selectionModel = selectionModel;
            return this;
        }

        /**
         * Fields never set keep their Java defaults (version 0, licensed false, selectionModel
         * null); for example, builder().licensed(true).build() gives version 0 and no selection.
         */
        public OracleRmanModel build() {
            return new OracleRmanModel(version, licensed, selectionModel);
        }
    }
}
