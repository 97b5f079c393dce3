package com.jalvelio.shared.utils;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;

/**
 * Sets up the message converters of REST clients and servers.
 */
public final class RestUtils {

    private RestUtils() {
    }

    /**
     * Makes the JSON converters of the list use the program's ObjectMapper, so that the DTOs'
     * Optional and Instant fields are read and written.
     */
    public static void configureMessageConverters(ObjectMapper objectMapper, List<HttpMessageConverter<?>> converters) {
        for (HttpMessageConverter<?> converter : converters) {
            if (converter instanceof MappingJackson2HttpMessageConverter) {
                ((MappingJackson2HttpMessageConverter) converter).setObjectMapper(objectMapper);
            }
        }
    }
}
