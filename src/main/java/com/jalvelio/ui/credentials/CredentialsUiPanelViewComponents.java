/*
 * Holds the two labels and two text fields of a credentials form, made once in the constructor,
 * for a form to lay out and for CredentialsUiControllerView to read and fill.
 */
package com.jalvelio.ui.credentials;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * The labels and fields of a credentials form, for the form to lay out.
 */
public class CredentialsUiPanelViewComponents {

    private final JLabel usernameLabel;
    private final JTextField usernameTextField;
    private final JLabel passwordLabel;
    private final JPasswordField passwordTextField;

    /**
     * The constructor is package-private, so code outside this package gets these components from
     * CredentialsUiFactory.
     */
    CredentialsUiPanelViewComponents(String usernameLabel, String passwordLabel, int columns) {
        this.usernameLabel = new JLabel(usernameLabel);
        // Both fields start empty and are sized to the given number of columns.
        this.usernameTextField = new JTextField("", columns);
        this.passwordLabel = new JLabel(passwordLabel);
        this.passwordTextField = new JPasswordField("", columns);
    }

    /**
     * The labels are handed out as JComponent, which is enough to lay them out and enable them.
     */
    public JComponent getUsernameLabel() {
        return usernameLabel;
    }

    public JTextField getUsernameTextField() {
        return usernameTextField;
    }

    public JComponent getPasswordLabel() {
        return passwordLabel;
    }

    public JPasswordField getPasswordTextField() {
        return passwordTextField;
    }
}
