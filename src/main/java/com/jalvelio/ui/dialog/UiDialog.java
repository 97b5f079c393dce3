/*
 * Wraps a content view in an application-modal dialog whose OK asks the view to commit and closes
 * only when it agrees, while Cancel closes without asking.
 */
package com.jalvelio.ui.dialog;

import com.jalvelio.ui.images.UiImages;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * A modal dialog around a content view, with OK and Cancel.
 */
public class UiDialog extends JDialog {

    public UiDialog(Window parent, UiImages uiImages, UiDialogContentView view) {
        // APPLICATION_MODAL blocks input to the application's other windows while the dialog is
        // open.
        super(parent, view.getTitle(), ModalityType.APPLICATION_MODAL);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        JButton ok = new JButton(UIManager.getString("OptionPane.okButtonText"));
        ok.addActionListener(e -> {
            // When commit answers false the dialog stays open, so the content can show what is
            // wrong and the user can try again.
            if (view.commit()) {
                dispose();
            }
        });
        JButton cancel = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
        cancel.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        getContentPane().add(view.getUI(), BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // As the default button, OK is also pressed by Enter, which goes through the same commit
        // check.
        getRootPane().setDefaultButton(ok);
        // pack sizes the dialog to its content first, so that centring on the parent uses the
        // final size.
        pack();
        setLocationRelativeTo(parent);
    }
}
