package com.jalvelio.dto.account;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * The service's account as the UI sees it: the licences it holds.
 */
public class Account {

    private final List<Licence> licences;

    @JsonCreator
    public Account(@JsonProperty("licences") List<Licence> licences) {
        this.licences = licences;
    }

    public List<Licence> getLicences() {
        return licences;
    }

    /**
     * A licence; its id is the id of the feature it licenses ("Id" from the account server).
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Licence {

        private final int id;

        @JsonCreator
        public Licence(@JsonProperty("id") @JsonAlias("Id") int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }
}
