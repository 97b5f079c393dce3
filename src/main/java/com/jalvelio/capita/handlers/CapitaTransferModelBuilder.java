/*
 * Copies a module's found settings and user settings into a transfer model, keeping each server's
 * username but clearing its password.
 */
package com.jalvelio.capita.handlers;

import com.jalvelio.dto.capita.CapitaModel;
import com.jalvelio.dto.capita.CapitaModule;
import com.jalvelio.dto.capita.CapitaTransferModel;
import com.jalvelio.dto.credentials.CredentialsModel;

import java.util.Optional;

/**
 * Makes the transfer model of a module, leaving the passwords out.
 */
public class CapitaTransferModelBuilder {

    public CapitaTransferModel build(boolean licensed, CapitaModel model, CapitaModule module) {
        // Either part is null when the model has no entry for the module; servers without
        // credentials pass through unchanged.
        return new CapitaTransferModel(module, licensed, model.getBase().get(module),
                Optional.ofNullable(model.getUser().get(module))
                        .map(user -> CapitaUtils.mapServers(user, server -> server.getCredentials() == null ? server
                                : server.withCredentials(new CredentialsModel(server.getCredentials().getUsername(), null))))
                        .orElse(null));
    }
}
