package com.talrotro.volsnaps.jfs2.config.model;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * Root of a hybrid model used to select the version-dependent Java model for the user-provided
 * JFS2 provider configuration.
 */
@JsonTypeInfo(
    use = JsonTypeInfo.Id.NAME,
    property = "version"
)
@JsonSubTypes({
    // The JSON "version" property picks the subclass: "0" yields Jfs2ProviderConfigModelV0. Any
    // other value, or a missing one, fails deserialization unless Jackson is configured otherwise.
    @JsonSubTypes.Type(name="0", value = Jfs2ProviderConfigModelV0.class)
})
public class Jfs2ProviderConfigModel {
    // Provides only type information
}
