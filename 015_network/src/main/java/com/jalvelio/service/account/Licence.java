package com.jalvelio.service.account;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A licence the account holds; its id is the id of the feature it licenses.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Licence {

    private final int id;

    @JsonCreator
    public Licence(@JsonProperty("Id") int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
