package com.jalvelio.capita.services;

import com.jalvelio.capita.handlers.CapitaUtils;
import com.jalvelio.common.StringResource;
import com.jalvelio.dto.AuthenticationModel;
import com.jalvelio.dto.capita.CapitaModel;
import com.jalvelio.dto.capita.CapitaModule;
import com.jalvelio.dto.capita.CapitaSqlServerModel;
import com.jalvelio.dto.capita.CapitaUserModuleModel;
import com.jalvelio.dto.capita.CapitaUserServerModel;
import com.jalvelio.dto.credentials.CredentialsModel;
import com.jalvelio.service.authentication.AuthenticationService;

import java.util.Optional;
import java.util.UUID;
import java.util.function.UnaryOperator;

/**
 * The passwords of the Capita servers: stored encrypted in the model, filled in from there when a
 * request or new settings come without one.
 */
public class CapitaAuthenticationService {

    private final AuthenticationService authenticationService;
    private final StringResource strRes;

    public CapitaAuthenticationService(AuthenticationService authenticationService, StringResource strRes) {
        this.authenticationService = authenticationService;
        this.strRes = strRes;
    }

    /**
     * The module's settings, each server without a password given the one stored for it.
     *
     * @throws IllegalStateException when no password is stored for such a server
     */
    public CapitaUserModuleModel injectPassword(CapitaModel model, CapitaModule module, CapitaUserModuleModel moduleModel) {
        // Servers with no credentials, or with a password already given, pass unchanged. Only a
        // username without a password is filled in.
        return CapitaUtils.mapServers(moduleModel, server -> server.getCredentials() == null
                || server.getCredentials().getPassword() != null ? server
                : server.withCredentials(new CredentialsModel(server.getCredentials().getUsername(),
                storedPassword(model, module, server.getId(), server.getServer().orElse(server.getId().toString())))));
    }

    /**
     * The request's login, with the password stored for the server when the request has none.
     *
     * @throws IllegalStateException when neither has a password
     */
    public AuthenticationModel injectPassword(CapitaModel model, CapitaModule module, CapitaSqlServerModel server) {
        // A password in the request takes priority over the stored one, and the stored one is then
        // never decrypted.
        String password = server.getPassword()
                .orElseGet(() -> storedPassword(model, module, server.getId(), server.getServer()));
        return new AuthenticationModel(new CredentialsModel(server.getUsername(), password));
    }

    public CapitaUserModuleModel encryptServersCredentials(CapitaUserModuleModel moduleModel) {
        // Servers without a password pass as they are, so encrypt is never given null.
        return mapPasswords(moduleModel, authenticationService::encrypt);
    }

    /**
     * The model's settings of the module with the passwords decrypted.
     *
     * @throws IllegalArgumentException when a password was not encrypted with the settings key
     */
    public CapitaUserModuleModel decryptionServersCredentials(CapitaModel model, CapitaModule module) {
        // Callers check first that the module has user settings. getCapitaModelWithCredentials
        // does so with containsKey.
        return mapPasswords(model.getUser().get(module), authenticationService::decrypt);
    }

    private String storedPassword(CapitaModel model, CapitaModule module, UUID serverId, String serverName) {
        // Looks the server up by id in the stored settings and decrypts its password. A missing
        // module, server, credentials or password all end in the same exception.
        return Optional.ofNullable(model.getUser().get(module))
                .flatMap(user -> CapitaUtils.getUserServerModel(user.getServers(), serverId))
                .map(CapitaUserServerModel::getCredentials)
                .map(CredentialsModel::getPassword)
                .map(authenticationService::decrypt)
                .orElseThrow(() -> new IllegalStateException(strRes.format("capita.password.missing.0", serverName)));
    }

    private static CapitaUserModuleModel mapPasswords(CapitaUserModuleModel moduleModel, UnaryOperator<String> operator) {
        // Only non-null passwords go through the operator. The username is kept in every case.
        return CapitaUtils.mapServers(moduleModel, server -> server.getCredentials() == null
                || server.getCredentials().getPassword() == null ? server
                : server.withCredentials(new CredentialsModel(server.getCredentials().getUsername(),
                operator.apply(server.getCredentials().getPassword()))));
    }
}
