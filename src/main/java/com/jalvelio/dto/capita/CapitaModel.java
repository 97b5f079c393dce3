/*
 * Keeps the settings as an immutable value: the constructor, used both by Jackson and by
 * Builder.build, turns each of the three module maps into an immutable map ordered by module.
 * Builder collects changes in mutable EnumMaps, and builder(copy) seeds one from an existing
 * model, so a change is made by copying, editing and building a new model.
 */
package com.jalvelio.dto.capita;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableMap;

import java.util.EnumMap;
import java.util.Map;
import java.util.Optional;

/**
 * The Capita settings, kept in CapitaModel.json: the folder holding SIMS.ini, what the user set
 * per module, and what was found per module on this machine. For the UI it also carries the
 * licence state and the transfer model of each module shown.
 */
public class CapitaModel {

    private final String path;
    private final boolean licensed;
    private final Map<CapitaModule, CapitaUserModuleModel> user;
    private final Map<CapitaModule, CapitaBaseModuleModel> base;
    private final Map<CapitaModule, CapitaTransferModel> transfer;

    @JsonCreator
    CapitaModel(@JsonProperty("path") String path, @JsonProperty("licensed") boolean licensed,
                @JsonProperty("user") Map<CapitaModule, CapitaUserModuleModel> user,
                @JsonProperty("base") Map<CapitaModule, CapitaBaseModuleModel> base,
                @JsonProperty("transfer") Map<CapitaModule, CapitaTransferModel> transfer) {
        this.path = path;
        this.licensed = licensed;
        this.user = copy(user);
        this.base = copy(base);
        this.transfer = copy(transfer);
    }

    /**
     * Passing through an EnumMap sorts the keys into CapitaModule declaration order, which the
     * immutable copy keeps; a null map yields an empty one, and a null value makes the copy throw.
     */
    private static <V> Map<CapitaModule, V> copy(Map<CapitaModule, V> map) {
        Map<CapitaModule, V> sorted = new EnumMap<>(CapitaModule.class);
        if (map != null) {
            sorted.putAll(map);
        }
        return ImmutableMap.copyOf(sorted);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Copies entries into the builder's own maps, so editing the builder leaves the source model
     * untouched.
     */
    public static Builder builder(CapitaModel copy) {
        Builder builder = new Builder();
        builder.path = copy.path;
        builder.licensed = copy.licensed;
        builder.user.putAll(copy.user);
        builder.base.putAll(copy.base);
        builder.transfer.putAll(copy.transfer);
        return builder;
    }

    /**
     * The folder holding SIMS.ini; empty for the Windows folder.
     */
    public Optional<String> getPath() {
        return Optional.ofNullable(path);
    }

    public boolean isLicensed() {
        return licensed;
    }

    public Map<CapitaModule, CapitaUserModuleModel> getUser() {
        return user;
    }

    public Map<CapitaModule, CapitaBaseModuleModel> getBase() {
        return base;
    }

    /**
     * An empty transfer map is left out of the JSON; reading such JSON back gives null, which the
     * constructor turns into an empty map again.
     */
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    public Map<CapitaModule, CapitaTransferModel> getTransfer() {
        return transfer;
    }

    public static class Builder {
        private String path;
        private boolean licensed;
        private final Map<CapitaModule, CapitaUserModuleModel> user = new EnumMap<>(CapitaModule.class);
        private final Map<CapitaModule, CapitaBaseModuleModel> base = new EnumMap<>(CapitaModule.class);
        private final Map<CapitaModule, CapitaTransferModel> transfer = new EnumMap<>(CapitaModule.class);

        public Builder path(String path) {
            this.path = path;
            return this;
        }

        public Builder licensed(boolean licensed) {
            this.licensed = licensed;
            return this;
        }

        /**
         * Unlike base, a null model is stored here and makes build throw when the map is copied.
         */
        public Builder user(CapitaModule module, CapitaUserModuleModel moduleModel) {
            user.put(module, moduleModel);
            return this;
        }

        /**
         * A null module model removes what was found of the module.
         */
        public Builder base(CapitaModule module, CapitaBaseModuleModel moduleModel) {
            if (moduleModel == null) {
                base.remove(module);
            } else {
                base.put(module, moduleModel);
            }
            return this;
        }

        /**
         * Replaces the whole transfer map rather than merging into it; an empty map clears it.
         */
        public Builder transfer(Map<CapitaModule, CapitaTransferModel> transferModules) {
            transfer.clear();
            transfer.putAll(transferModules);
            return this;
        }

        public CapitaModel build() {
            // Passes the builder's live maps to the constructor, which copies them, so the builder
            // can be reused after build.
            return new CapitaModel(path, licensed, user, base, transfer);
        }
    }
}
