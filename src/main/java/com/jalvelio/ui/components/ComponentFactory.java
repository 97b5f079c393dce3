package com.jalvelio.ui.components;

import java.awt.Dimension;

import javax.swing.JProgressBar;

import org.springframework.stereotype.Component;

/**
 * Makes the components that look alike wherever the UI shows them.
 */
@Component
public class ComponentFactory {

    /**
     * 320 by 22 pixels, as the preferred size only; layouts may still stretch or shrink it.
     */
    private static final Dimension PROGRESS_BAR_SIZE = new Dimension(320, 22);

    /**
     * A horizontal progress bar from min to max, wide enough for a line of text drawn on it.
     */
    public JProgressBar createProgressBar(int min, int max) {
        // JProgressBar's model requires min not above max.
        JProgressBar progressBar = new JProgressBar(JProgressBar.HORIZONTAL, min, max);
        progressBar.setPreferredSize(PROGRESS_BAR_SIZE);
        return progressBar;
    }
}
