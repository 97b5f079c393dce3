/*
 * Puts content under a border whose title is read by key from the string resources once, at
 * construction.
 */
package com.jalvelio.ui.options.pages;

import com.jalvelio.common.StringResource;

import java.awt.LayoutManager;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * A section of an options page: its content under a titled border.
 */
public class SectionPanel extends JPanel {

    public SectionPanel(StringResource strRes, String titleKey) {
        // Defaults to a MigLayout that fills the width.
        this(strRes, titleKey, new MigLayout("fillx"));
    }

    public SectionPanel(StringResource strRes, String titleKey, LayoutManager contentLayout) {
        super(contentLayout);
        setBorder(BorderFactory.createTitledBorder(strRes.getString(titleKey)));
    }

    /**
     * Changes this panel's own layout, since content is added straight to it.
     */
    public void setContentPanelLayout(LayoutManager layout) {
        setLayout(layout);
    }
}
