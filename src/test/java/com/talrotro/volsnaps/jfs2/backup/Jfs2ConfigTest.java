/*
 * Runs the JFS2 provider's configuration chain without a host. A stored JSON layer is parsed and
 * annotated over the profiled and default layers, then integrated into effective values. It is
 * also rendered as a DTO carrying each value's source and alternatives. Finally a sent DTO is
 * turned back into a stored model whose JSON form is compared exactly.
 */
package com.talrotro.volsnaps.jfs2.backup;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.jalvelio.common.databind.ObjectMapperFactory;
import com.jalvelio.dto.volsnaps.jfs2.Jfs2SnapshotType;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talrotro.volsnap.config.ConfigAnnotation;
import com.talrotro.volsnaps.jfs2.config.Jfs2ProviderAnnotatedConfig;
import com.talrotro.volsnaps.jfs2.config.Jfs2ProviderIntegratedConfig;
import com.talrotro.volsnaps.jfs2.config.model.Jfs2ProviderConfigModelV0;

import java.nio.file.Paths;
import java.util.Optional;

import org.junit.jupiter.api.Test;

class Jfs2ConfigTest {

    private final ObjectMapper mapper = new ObjectMapperFactory().createMapper();
    /**
     * All four constructor arguments are null; the configuration methods used here run without
     * them.
     */
    private final Jfs2VolumeSnapshotProvider provider = new Jfs2VolumeSnapshotProvider(null, null, null, null);

    @Test
    void storedLayerIsMergedOverTheDefaultsAndConvertedToAndFromTheDtos() throws Exception {
        // The stored layer sets only the mount root and two volumes: data with an internal
        // snapshot type, and logs with a size percent and an empty external volume.
        Jfs2ProviderConfigModelV0 stored = (Jfs2ProviderConfigModelV0) mapper.readValue("{\"version\":\"0\",\"enabled\":true,"
            + "\"snapshotMountRoot\":\"/snaps\",\"volumeConfig\":{\"data\":{\"snapshotType\":\"INTERNAL\"},"
            + "\"logs\":{\"externalSnapshotSizePercent\":25,\"externalSnapshotVolume\":\"\"}}}", provider.getStoredModelClass());
        Jfs2ProviderAnnotatedConfig annotated = provider.getConfigAnnotater().annotateConfiguration(null,
            Optional.of(provider.getProfiledConfig()), Optional.of(provider.adaptStoredModelToConfig(stored)), provider.getDefaultConfig());
        Jfs2ProviderIntegratedConfig integrated = provider.getConfigIntegrator().integrateConfiguration(null, annotated);

        assertEquals(Paths.get("/snaps"), integrated.getSnapshotMountRoot());
        // The stored mount root wins over the default, while the default snapshot type, absent
        // from the stored layer, keeps its default source.
        assertEquals(ConfigAnnotation.Source.STORED, annotated.getSnapshotMountRootAnnotation().getSource());
        assertEquals(ConfigAnnotation.Source.DEFAULTED, annotated.getDefaultSnapshotTypeAnnotation().getSource());
        assertEquals(Jfs2SnapshotType.INTERNAL, integrated.getVolumeConfig("data").getSnapshotType());
        // logs sets no type, so it falls back to the default EXTERNAL; its empty external volume
        // string integrates to Optional.empty().
        assertEquals(Jfs2SnapshotType.EXTERNAL, integrated.getVolumeConfig("logs").getSnapshotType());
        assertEquals(25, integrated.getVolumeConfig("logs").getExternalSnapshotSizePercent());
        assertEquals(Optional.empty(), integrated.getVolumeConfig("logs").getExternalSnapshotVolume());
        // A volume absent from the stored layer still gets a config, with the default size percent
        // of 10.
        assertEquals(10, integrated.getVolumeConfig("other").getExternalSnapshotSizePercent());

        JsonNode shown = mapper.valueToTree(provider.configToDto(annotated));
        assertEquals("/snaps", shown.get("snapshotMountRoot").asText());
        assertEquals("STORED", shown.at("/snapshotMountRootAnnotation/source").asText());
        // The DTO keeps the overridden default, /tmp, next to the stored value, so both can be
        // shown.
        assertEquals("/tmp", shown.at("/snapshotMountRootAnnotation/defaultValue").asText());
        assertEquals("EXTERNAL", shown.get("defaultSnapshotType").asText());
        assertEquals("INTERNAL", shown.at("/volumeConfig/data/snapshotTypeAnnotation/storedValue").asText());
        assertEquals(25, shown.at("/volumeConfig/logs/externalSnapshotSizePercent").asInt());

        // The sent DTO carries no version and sets only the external volume of logs.
        Jfs2ProviderConfigModelV0 sent = provider.dtoToStored(mapper.readValue("{\"enabled\":false,\"defaultSnapshotType\":"
            + "\"INTERNAL\",\"defaultExternalSnapshotSizePercent\":5,\"snapshotMountRoot\":\"/m\",\"volumeConfig\":"
            + "{\"logs\":{\"externalSnapshotVolume\":\"/dev/lv7\"}}}", provider.getDtoClass()));
        // dtoToStored adds version 0 and writes the volume fields the DTO left unset as explicit
        // nulls rather than dropping them.
        assertEquals("{\"version\":\"0\",\"enabled\":false,\"defaultSnapshotType\":\"INTERNAL\",\"defaultExternalSnapshotSizePercent\":5,"
            + "\"snapshotMountRoot\":\"/m\",\"volumeConfig\":{\"logs\":{\"snapshotType\":null,\"externalSnapshotSizePercent\":null,"
            + "\"externalSnapshotVolume\":\"/dev/lv7\"}}}", mapper.writerFor(provider.getStoredModelClass()).writeValueAsString(sent));
    }
}
