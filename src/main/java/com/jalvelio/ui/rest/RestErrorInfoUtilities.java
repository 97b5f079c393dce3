package com.jalvelio.ui.rest;

import com.jalvelio.validation.response.ErrorInfo;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestClientResponseException;

/**
 * Reads the RFC 7807 error body ({@link ErrorInfo}) of a failed REST call, and puts it into words.
 */
@Component
public class RestErrorInfoUtilities {

    private final Parser parser;
    private final Translator translator = new Translator();

    /**
     * The parser shares the injected mapper, so ErrorInfo is read with the application's Jackson
     * settings.
     */
    @Autowired
    public RestErrorInfoUtilities(ObjectMapper objectMapper) {
        this.parser = new Parser(objectMapper);
    }

    public Parser parser() {
        return parser;
    }

    public Translator translator() {
        return translator;
    }

    public static class Parser {

        private final ObjectMapper objectMapper;

        Parser(ObjectMapper objectMapper) {
            this.objectMapper = objectMapper;
        }

        /**
         * Empty when the body is empty or is not an ErrorInfo (the mapper fails on the fields of
         * other error bodies).
         */
        public Optional<ErrorInfo> parse(RestClientResponseException exception) {
            try {
                // Jackson's parse and mapping failures are IOExceptions, so a body that is not
                // valid JSON also yields empty; other runtime failures still propagate.
                return Optional.of(objectMapper.readValue(exception.getResponseBodyAsByteArray(), ErrorInfo.class));
            } catch (IOException e) {
                return Optional.empty();
            }
        }
    }

    public static class Translator {

        /**
         * "title: detail".
         */
        public String asLoggableWithTitleAndMessage(ErrorInfo errorInfo) {
            // A null title or detail is written as "null".
            return errorInfo.getTitle() + ": " + errorInfo.getDetail();
        }
    }
}
