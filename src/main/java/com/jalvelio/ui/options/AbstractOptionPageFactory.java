/*
 * Supplies getId and getTitle of OptionPanelFactory from two values fixed at construction, so a
 * subclass writes only createPanel.
 */
package com.jalvelio.ui.options;

/**
 * A page factory of a fixed id and title.
 */
public abstract class AbstractOptionPageFactory implements OptionPanelFactory {

    private final OptionPageId id;
    private final String title;

    public AbstractOptionPageFactory(OptionPageId id, String title) {
        this.id = id;
        this.title = title;
    }

    @Override
    public OptionPageId getId() {
        return id;
    }

    @Override
    public String getTitle() {
        return title;
    }
}
