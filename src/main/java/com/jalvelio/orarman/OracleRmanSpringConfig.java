/*
 * Registers the module's Spring beans: the Oracle home and SID as named String beans, one
 * OracleInterop, and prototype-scoped settings store, settings builder and discovery service. The
 * discovery service receives the two strings by qualifier, so the bean names and @Qualifier values
 * must stay in step. @ComponentScan also picks up annotated classes in this package and below.
 */
package com.jalvelio.orarman;

import com.jalvelio.common.config.ConfigPath;
import com.jalvelio.common.file.FileService;
import com.jalvelio.orarman.interop.OracleInterop;
import com.jalvelio.orarman.settings.OracleRmanDiscoveryService;
import com.jalvelio.orarman.settings.OracleRmanSettingStore;
import com.jalvelio.orarman.settings.OracleRmanSettingsBuilder;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;

@Configuration
@ComponentScan
public class OracleRmanSpringConfig {

    @Bean(name = "ORACLE_HOME")
    public String findOracleHome() {
        // Inside a @Configuration class this call goes through the Spring proxy, so the lookup
        // uses the singleton OracleInterop bean rather than a fresh instance.
        return oracleInterop().findOracleHome();
    }

    @Bean(name = "ORACLE_SID")
    public String findOracleSid() {
        // findOracleSid is static, so no OracleInterop instance is involved here.
        return OracleInterop.findOracleSid();
    }

    @Bean
    public OracleInterop oracleInterop() {
        return new OracleInterop();
    }

    @Bean
    @Scope("prototype")
    public OracleRmanSettingStore getSettingsStore(
            FileService fileService, ConfigPath configPath, ObjectMapper objectMapper) {

        // Because of prototype scope, each request for a store builds a new one, reading
        // configPath.get() at that moment.
        return new OracleRmanSettingStore(configPath.get(), objectMapper, fileService);
    }

    @Bean
    @Scope("prototype")
    public OracleRmanSettingsBuilder getSettingsBuilder() {
        return new OracleRmanSettingsBuilder();
    }

    @Bean
    @Scope("prototype")
    public OracleRmanDiscoveryService getDiscoveryService(
            @Qualifier("ORACLE_HOME") String oracleHome,
            @Qualifier("ORACLE_SID") String sid
    ) {
        return new OracleRmanDiscoveryService(oracleHome, sid);
    }
}
