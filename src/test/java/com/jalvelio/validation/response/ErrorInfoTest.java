/*
 * Checks that Jackson writes an ErrorInfo without its empty detail but with its empty list under
 * "invalid-params", and that the title reads back.
 */
package com.jalvelio.validation.response;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

import org.junit.jupiter.api.Test;

class ErrorInfoTest {

    @Test
    void emptyTextsAreLeftOutButAnEmptyParameterListIsWritten() throws Exception {
        ErrorInfo info = ErrorInfo.builder().title("Conflict").detail("").invalidParams(List.of()).build();
        ObjectMapper mapper = new ObjectMapper();

        String json = mapper.writeValueAsString(info);

        // The exact string also fixes the order of the two properties.
        assertEquals("{\"title\":\"Conflict\",\"invalid-params\":[]}", json);
        assertEquals("Conflict", mapper.readValue(json, ErrorInfo.class).getTitle());
    }
}
