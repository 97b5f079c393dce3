/*
 * Declares the Spring beans that the backup services take through their constructors. The metadata
 * and selection stores are built from the shared file service and JSON mapper. Three registries
 * are filled from the beans of a given type in the context. The component scan covers this package
 * and the selection controller's package, so the services and controllers there are found rather
 * than declared here.
 */
package com.jalvelio.backup;

import com.jalvelio.common.StringResource;
import com.jalvelio.common.config.ConfigPath;
import com.jalvelio.common.feature.Feature;
import com.jalvelio.common.feature.FeatureRegistry;
import com.jalvelio.common.file.FileService;
import com.jalvelio.common.meta.MetaDataService;
import com.jalvelio.common.meta.MetaDataServiceRegistry;
import com.jalvelio.messages.TaskMessengerFactory;
import com.jalvelio.selection.SelectionController;
import com.jalvelio.selection.SelectionModelStore;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.stream.Collectors;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * The backup and restore runs of the service, with the selection they take.
 */
@Configuration
@ComponentScan(basePackageClasses = {BackupConfig.class, SelectionController.class})
public class BackupConfig {

    @Bean
    BackupMetadataService backupMetadataService(FileService fileService, ObjectMapper objectMapper) {
        return new BackupMetadataService(fileService, objectMapper);
    }

    @Bean
    SelectionModelStore selectionModelStore(ConfigPath configPath, FileService fileService, ObjectMapper objectMapper) {
        return new SelectionModelStore(configPath, fileService, objectMapper);
    }

    /**
     * Every feature of the context.
     */
    @Bean
    FeatureRegistry featureRegistry(ObjectProvider<Feature> features) {
        // The supplier defers the lookup: features are collected in orderedStream order when the
        // registry calls it, not when this bean is made.
        return new FeatureRegistry(() -> features.orderedStream().collect(Collectors.toList()));
    }

    @Bean
    MetaDataServiceRegistry metaDataServiceRegistry(ObjectProvider<MetaDataService> services) {
        // Here the services are collected once, at bean creation, in orderedStream order; an empty
        // list if the context holds none.
        return new MetaDataServiceRegistry(services.orderedStream().collect(Collectors.toList()));
    }

    @Bean
    ServiceTasks serviceTasks(StringResource strRes, ObjectProvider<TaskMessengerFactory> messengerFactories) {
        // The messenger factories are collected once, in the same way, and handed to the task
        // registry.
        return new ServiceTasks(strRes, messengerFactories.orderedStream().collect(Collectors.toList()));
    }
}
