package com.jalvelio.ui.credentials;

/**
 * How the fields of a credentials form are made.
 */
public class CredentialsUiPanelViewComponentsConfig {

    private int textFieldsColumns = 20;

    /**
     * Returns this so calls can chain; the value sets the width of both fields.
     */
    public CredentialsUiPanelViewComponentsConfig withTextFieldsColumns(int columns) {
        textFieldsColumns = columns;
        return this;
    }

    int getTextFieldsColumns() {
        return textFieldsColumns;
    }
}
