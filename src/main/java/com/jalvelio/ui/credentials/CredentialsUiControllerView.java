/*
 * Adapts the labels and fields of a credentials form to the view a CredentialsUiController drives,
 * so the controller never touches Swing itself. The adapter reads and writes the components on
 * each call and keeps no copy of the text.
 */
package com.jalvelio.ui.credentials;

import javax.swing.JComponent;

/**
 * The fields a {@link CredentialsUiController} reads and fills.
 */
public interface CredentialsUiControllerView {

    String getUsername();

    void setUsername(String username);

    String getPassword();

    void setPassword(String password);

    void setEnabled(boolean usernameEnabled, boolean passwordEnabled);

    /**
     * The view of the components laid out in the parent, which is redrawn when they change.
     */
    static CredentialsUiControllerView forComponents(CredentialsUiPanelViewComponents components, JComponent parent) {
        // The anonymous view holds the components and the parent, and each method goes straight to
        // them.
        return new CredentialsUiControllerView() {

            @Override
            public String getUsername() {
                return components.getUsernameTextField().getText();
            }

            @Override
            public void setUsername(String username) {
                components.getUsernameTextField().setText(username);
            }

            @Override
            public String getPassword() {
                // The password field gives its text as a char array, which is turned into a String
                // here; an empty field gives "".
                return new String(components.getPasswordTextField().getPassword());
            }

            @Override
            public void setPassword(String password) {
                components.getPasswordTextField().setText(password);
            }

            @Override
            public void setEnabled(boolean usernameEnabled, boolean passwordEnabled) {
                // Each label is enabled with its field, so a disabled field and its label grey out
                // together.
                components.getUsernameTextField().setEnabled(usernameEnabled);
                components.getUsernameLabel().setEnabled(usernameEnabled);
                components.getPasswordTextField().setEnabled(passwordEnabled);
                components.getPasswordLabel().setEnabled(passwordEnabled);
                // The parent is repainted so that the changed enabled state shows at once.
                parent.repaint();
            }
        };
    }
}
