/*
 * Spring configuration that is active only when AixCondition matches; it registers the AIX
 * StorageSystemService bean and scans this package for further components.
 */
package com.talrotro.disk.aix;

import com.jalvelio.common.StringResource;
import com.jalvelio.common.stream.DecoupledIOSettings;
import com.jalvelio.config.AixCondition;
import com.jalvelio.disk.StorageSystemService;
import com.jalvelio.disk.unix.UnixContainerMetaReader;
import com.jalvelio.disk.unix.UnixItemMetaReader;
import com.jalvelio.disk.unix.UnixItemMetaReaderFactory;
import com.jalvelio.disk.unix.output.UnixContainerMetaWriter;
import com.jalvelio.disk.unix.output.UnixItemMetaWriter;

import java.util.List;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;

@Configuration
@ComponentScan
@Conditional(AixCondition.class)
public class AixStorageSystemConfig {

    /**
     * Spring fills each List parameter with the context's beans of that element type, and the
     * lists are handed to the service as they are, together with the I/O settings and string
     * resource.
     */
    @Bean
    public StorageSystemService aixStorageSystemService(DecoupledIOSettings decoupledIOSettings,
                                                    List<UnixContainerMetaReader> containerMetaReaders,
                                                    List<UnixItemMetaReader> itemMetaReaders,
                                                    List<UnixItemMetaReaderFactory> itemMetaReaderFactories,
                                                    List<UnixContainerMetaWriter> containerMetaWriters,
                                                    List<UnixItemMetaWriter> itemMetaWriters,
                                                    StringResource strRes) {
        return new AixStorageSystemService(decoupledIOSettings, containerMetaReaders, itemMetaReaders,
                itemMetaReaderFactories, containerMetaWriters, itemMetaWriters, strRes);
    }

}
