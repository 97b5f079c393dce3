package com.jalvelio.ui.tt;

import com.jalvelio.ui.UiText;

/**
 * A question the user must answer yes before an action goes on.
 */
public class TreeTableUiConfirmation {

    private final UiText title;
    private final UiText text;

    public TreeTableUiConfirmation(UiText title, UiText text) {
        this.title = title;
        this.text = text;
    }

    UiText getTitle() {
        return title;
    }

    UiText getText() {
        return text;
    }
}
