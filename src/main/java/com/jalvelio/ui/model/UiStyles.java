package com.jalvelio.ui.model;

import java.awt.Color;
import java.awt.Font;

import javax.swing.AbstractButton;
import javax.swing.UIManager;

import org.springframework.stereotype.Component;

/**
 * The colours and fonts that set texts apart, derived from the look and feel's label font.
 */
@Component
public class UiStyles {

    private static final Color WARNING_FOREGROUND = new Color(0xC0, 0x30, 0x20);
    private static final Color HYPERLINK_COLOUR = new Color(0x1A, 0x5F, 0xB4);

    public Color getWarningForeground() {
        return WARNING_FOREGROUND;
    }

    public Font getWarningFont() {
        // Read from the look and feel on each call, so a change of look and feel is picked up.
        return UIManager.getFont("Label.font").deriveFont(Font.BOLD);
    }

    public Color getHyperLinkColour() {
        return HYPERLINK_COLOUR;
    }

    public Font getFilesHeadingFont() {
        Font font = UIManager.getFont("Label.font");
        // Two points above the label font, bold. For example, 12 becomes 14.
        return font.deriveFont(Font.BOLD, font.getSize2D() + 2f);
    }

    /**
     * The font of the text drawn in the centre of a progress bar.
     */
    public Font getCenterTextProgress() {
        return UIManager.getFont("ProgressBar.font").deriveFont(Font.BOLD);
    }

    /**
     * An icon button on a panel: the icon alone, without border or fill.
     */
    public void styleIconPanelButtons(AbstractButton button) {
        // With no border, fill or focus ring, only the icon is drawn.
        button.setBorderPainted(false);
        button.setContentAreaFilled(false);
        button.setFocusPainted(false);
    }
}
