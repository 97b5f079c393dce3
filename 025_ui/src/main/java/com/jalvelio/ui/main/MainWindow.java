package com.jalvelio.ui.main;

import com.jalvelio.common.StringResource;

import java.awt.Dimension;

import javax.swing.JFrame;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * The UI's main window, which holds its screens. Lazy, so that it is made on the event thread when
 * the UI asks for it. Closing it ends the UI.
 */
@Lazy
@Component
public class MainWindow extends JFrame {

    @Autowired
    public MainWindow(StringResource strRes) {
        super(strRes.getString("ui.main.window.title"));
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        setMinimumSize(new Dimension(800, 600));
        setLocationByPlatform(true);
    }
}
