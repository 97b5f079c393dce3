package com.jalvelio.ui;

import com.jalvelio.common.StringResource;
import com.jalvelio.ui.images.UiImages;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import net.miginfocom.swing.MigLayout;

/**
 * A line telling what the view waits for: a running progress bar and its text.
 */
public class UiInfoPanel {

    private final StringResource strRes;
    private final JPanel panel;
    private final JLabel label;

    public UiInfoPanel(StringResource strRes, UiImages uiImages) {
        this.strRes = strRes;
        // No insets, so the line sits flush with its neighbours; two columns, bar then text.
        panel = new JPanel(new MigLayout("ins 0", "[][]"));
        panel.setOpaque(false);
        JProgressBar progressBar = new JProgressBar();
        progressBar.setIndeterminate(true);
        label = new JLabel();
        // w 60! fixes the bar at 60 pixels, whatever the layout would give it.
        panel.add(progressBar, "w 60!");
        panel.add(label);
    }

    /**
     * Only sets the text; visibility stays as setVisible last left it.
     */
    public void showLoading(UiText text) {
        label.setText(text.toText(strRes));
    }

    public void setVisible(boolean visible) {
        panel.setVisible(visible);
    }

    public Component getUI() {
        return panel;
    }
}
