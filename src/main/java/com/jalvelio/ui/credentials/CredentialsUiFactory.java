/*
 * Builds the two halves of a credentials form: a controller with no view yet, and the labels and
 * fields, with the label text taken from string resources.
 */
package com.jalvelio.ui.credentials;

import com.jalvelio.common.StringResource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Makes credentials forms: the fields and the controller that reads them.
 */
@Component
public class CredentialsUiFactory {

    private final StringResource strRes;

    @Autowired
    public CredentialsUiFactory(StringResource strRes) {
        this.strRes = strRes;
    }

    /**
     * The controller has no view until setView is called, and its other methods use the view.
     */
    public CredentialsUiController createController() {
        return new CredentialsUiController();
    }

    public CredentialsUiPanelViewComponents createViewComponents(CredentialsUiController controller,
            CredentialsUiPanelViewComponentsConfig config) {
        // The width of both text fields comes from the config, which is 20 columns unless changed.
        return new CredentialsUiPanelViewComponents(strRes.getString("ui.credentials.username"),
                strRes.getString("ui.credentials.password"), config.getTextFieldsColumns());
    }
}
