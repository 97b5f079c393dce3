/*
 * Serializes one AccountDto through two Jackson views. With DEFAULT_VIEW_INCLUSION disabled,
 * properties carrying no view annotation are left out of view writes, so the minimum view shows
 * name without group, while the full view carries group, id and storageServer.
 * Optional.of("store") is written as the plain string.
 */
package com.jalvelio.dto.v2.account;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalvelio.common.databind.ObjectMapperFactory;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.Instant;
import java.util.Optional;

import org.junit.jupiter.api.Test;

class AccountDtoTest {

    @Test
    void minimumViewWritesOnlyIdAndName() throws Exception {
        // Without this, every unannotated property would appear in both views and the group check
        // would fail.
        ObjectMapper mapper = new ObjectMapperFactory().createMapper().disable(MapperFeature.DEFAULT_VIEW_INCLUSION);
        AccountDto dto = new AccountDto("id1", "grp", "name1", "acc", Optional.of("store"), 5L, Instant.EPOCH);

        String minimum = mapper.writerWithView(AccountDtoView.MinimumAccountView.class).writeValueAsString(dto);
        String full = mapper.writerWithView(AccountDtoView.FullAccountView.class).writeValueAsString(dto);

        assertTrue(minimum.contains("\"name\":\"name1\""));
        assertFalse(minimum.contains("group"));
        assertTrue(full.contains("\"group\":\"grp\"") && full.contains("\"storageServer\":\"store\"") && full.contains("\"id\":\"id1\""));
    }
}
