package com.jalvelio.common.databind;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jdk8.Jdk8Module;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

/**
 * Makes the ObjectMapper for the DTOs: Optional fields need the Jdk8Module, Instant fields the
 * JavaTimeModule.
 */
public class ObjectMapperFactory {

    public ObjectMapper createMapper() {
        // A new mapper on each call; without these modules Jackson cannot handle the DTOs'
        // Optional and Instant fields.
        return new ObjectMapper()
                .registerModule(new Jdk8Module())
                .registerModule(new JavaTimeModule());
    }
}
