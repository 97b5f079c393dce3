package com.jalvelio.ui.credentials;

import java.util.Optional;

/**
 * The user name and password of a credentials form. The default password stands for a password
 * the service keeps and does not hand out: the field shows a mask, and while it does the form has
 * no password of its own.
 */
public class CredentialsUiController {

    private static final String DEFAULT_PASSWORD_MASK = "********";

    /**
     * Null until setView is called, so setView must come before any other method here.
     */
    private CredentialsUiControllerView view;
    /**
     * True only after setDefaultPassword and until the next setPassword.
     */
    private boolean defaultPassword;

    CredentialsUiController() {
    }

    public void setView(CredentialsUiControllerView view) {
        this.view = view;
    }

    public void setUIEnabled(boolean usernameEnabled, boolean passwordEnabled) {
        view.setEnabled(usernameEnabled, passwordEnabled);
    }

    /**
     * Empty when the field is empty.
     */
    public Optional<String> getUsername() {
        String username = view.getUsername();
        return username.isEmpty() ? Optional.empty() : Optional.of(username);
    }

    public void setUsername(String username) {
        view.setUsername(username);
    }

    /**
     * Empty when the field is empty or still shows the default password.
     */
    public Optional<String> getPassword() {
        String password = view.getPassword();
        // The mask counts as no password only while the flag is set; after setPassword, a typed
        // "********" is returned as it is.
        if (password.isEmpty() || (defaultPassword && password.equals(DEFAULT_PASSWORD_MASK))) {
            return Optional.empty();
        }
        return Optional.of(password);
    }

    public void setPassword(String password) {
        // Cleared first, so a value equal to the mask is still returned by getPassword.
        defaultPassword = false;
        view.setPassword(password);
    }

    public void setDefaultPassword() {
        defaultPassword = true;
        view.setPassword(DEFAULT_PASSWORD_MASK);
    }
}
