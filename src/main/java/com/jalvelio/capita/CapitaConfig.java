/*
 * Defines the Capita beans, which Spring creates only when WindowsCondition matches. The beans
 * that need the keyring's IO come from KeyringConfig, which this configuration imports. Services
 * are built from the handlers defined here, such as the discovery service from the module finder.
 */
package com.jalvelio.capita;

import com.jalvelio.capita.handlers.CapitaConfigurator;
import com.jalvelio.capita.handlers.CapitaModelIO;
import com.jalvelio.capita.handlers.CapitaModuleFinder;
import com.jalvelio.capita.handlers.CapitaOfflineHandler;
import com.jalvelio.capita.handlers.CapitaTransferModelBuilder;
import com.jalvelio.capita.services.CapitaDiscoveryService;
import com.jalvelio.capita.services.CapitaFeatureService;
import com.jalvelio.capita.services.CapitaSqlServerService;
import com.jalvelio.capita.services.CapitaValidationService;
import com.jalvelio.common.AccountLicencesFactory;
import com.jalvelio.common.StringResource;
import com.jalvelio.common.config.ConfigPath;
import com.jalvelio.common.feature.FeatureType;
import com.jalvelio.common.file.FileService;
import com.jalvelio.config.WindowsCondition;
import com.jalvelio.keyring.KeyringConfig;
import com.jalvelio.keyring.KeyringIO;
import com.jalvelio.security.SettingsProtectionService;
import com.jalvelio.service.authentication.AuthenticationServiceFactory;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * On Windows, the beans CapitaFeatureService works with; it is licensed while the account's
 * licences hold the Capita feature. The passwords it keeps are encrypted with the keyring's key.
 */
@Configuration
@Conditional(WindowsCondition.class)
@Import(KeyringConfig.class)
public class CapitaConfig {

    @Bean
    CapitaConfigurator capitaConfigurator() {
        return new CapitaConfigurator();
    }

    @Bean
    CapitaModelIO capitaModelIO(ConfigPath configPath, FileService fileService, ObjectMapper objectMapper, StringResource strRes) {
        return new CapitaModelIO(configPath, fileService, objectMapper, strRes);
    }

    @Bean
    CapitaTransferModelBuilder capitaTransferModelBuilder() {
        return new CapitaTransferModelBuilder();
    }

    @Bean
    CapitaSqlServerService capitaSqlServerService(StringResource strRes) {
        return new CapitaSqlServerService(strRes);
    }

    @Bean
    CapitaModuleFinder capitaModuleFinder(StringResource strRes) {
        return new CapitaModuleFinder(strRes);
    }

    @Bean
    CapitaDiscoveryService capitaDiscoveryService(CapitaModuleFinder capitaModuleFinder) {
        // The finder is the bean defined above, so the service and any other user share one
        // instance.
        return new CapitaDiscoveryService(capitaModuleFinder);
    }

    @Bean
    CapitaOfflineHandler capitaOfflineHandler() {
        return new CapitaOfflineHandler();
    }

    @Bean
    CapitaValidationService capitaValidationService(FileService fileService, StringResource strRes) {
        return new CapitaValidationService(fileService, strRes);
    }

    @Bean
    AuthenticationServiceFactory authenticationServiceFactory(KeyringIO keyringIO,
                                                              SettingsProtectionService settingsProtectionService) {
        // The keyring IO comes from the imported KeyringConfig, and the settings protection
        // service from the application context.
        return new AuthenticationServiceFactory(keyringIO, settingsProtectionService);
    }

    @Bean
    CapitaFeatureService.LicensedCheck capitaLicensedCheck(AccountLicencesFactory accountLicencesFactory) {
        // The licences are fetched again on every check, so a change to them takes effect without
        // rebuilding the bean.
        return () -> accountLicencesFactory.getAccountLicences().contains(FeatureType.CAPITA.getId());
    }
}
