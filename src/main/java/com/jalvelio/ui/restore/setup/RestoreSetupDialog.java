/*
 * Builds the restore setup dialog's widgets once, in the constructor, and lets the controller wire
 * itself in through setController. The controller then calls bind to fill the widgets from a
 * RestoreSetupModel, display to show the modal dialog, and save to copy the user's choice back
 * into that model. save writes to the model bound last, so bind has to run before it. The dialog
 * window is made on the first display and reused on every later one. Each change to either radio
 * button or to the path text calls the controller's restoreTargetChanged.
 */
package com.jalvelio.ui.restore.setup;

import com.jalvelio.common.StringResource;
import com.jalvelio.ui.main.MainWindowHolder;
import com.jalvelio.ui.model.UiStyles;

import java.awt.Dialog;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.miginfocom.swing.MigLayout;

/**
 * The restore setup as a modal dialog over the main window: the backup restored from, the choice
 * between the original location and another folder, and the restore and cancel buttons.
 */
class RestoreSetupDialog implements RestoreSetupView {

    private final StringResource strRes;
    private final MainWindowHolder mainWindowHolder;
    /**
     * Two columns, the second growing and filling, so the alternate radio button sits in the first
     * column and the path field stretches across the second.
     */
    private final JPanel panel = new JPanel(new MigLayout("wrap 2", "[][grow, fill]"));
    private final JLabel backupLabel = new JLabel();
    private final JRadioButton originalButton;
    private final JRadioButton alternateButton;
    private final JTextField pathField = new JTextField(30);
    private final JLabel errorLabel = new JLabel();
    private final JButton restoreButton;
    private final JButton cancelButton;

    private RestoreSetupModel model;
    private JDialog dialog;

    RestoreSetupDialog(StringResource strRes, UiStyles uiStyles, MainWindowHolder mainWindowHolder) {
        this.strRes = strRes;
        this.mainWindowHolder = mainWindowHolder;
        originalButton = new JRadioButton(strRes.getString("ui.restore.setup.original"));
        alternateButton = new JRadioButton(strRes.getString("ui.restore.setup.alternate"));
        // The group lets only one of the two target buttons be selected at a time.
        ButtonGroup target = new ButtonGroup();
        target.add(originalButton);
        target.add(alternateButton);
        restoreButton = new JButton(strRes.getString("ui.restore.setup.restore"));
        cancelButton = new JButton(strRes.getString("ui.restore.setup.cancel"));
        errorLabel.setForeground(uiStyles.getWarningForeground());

        panel.add(backupLabel, "span 2, gapbottom 10");
        panel.add(originalButton, "span 2");
        panel.add(alternateButton);
        panel.add(pathField);
        panel.add(errorLabel, "span 2");
        // "split 2" puts both buttons in one cell, and the ok and cancel tags let MigLayout order
        // them the way the platform orders dialog buttons.
        panel.add(restoreButton, "span 2, split 2, tag ok");
        panel.add(cancelButton, "tag cancel");
    }

    void setController(RestoreSetupController controller) {
        // Item events come from bind too, so the restore button follows the bound setup.
        originalButton.addItemListener(e -> controller.restoreTargetChanged());
        alternateButton.addItemListener(e -> controller.restoreTargetChanged());
        // Fires on every edit of the path text, including the setText call in bind.
        pathField.getDocument().addDocumentListener(new DocumentListener() {

            @Override
            public void insertUpdate(DocumentEvent e) {
                controller.restoreTargetChanged();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                controller.restoreTargetChanged();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                controller.restoreTargetChanged();
            }
        });
        restoreButton.addActionListener(e -> controller.restore());
        cancelButton.addActionListener(e -> controller.cancel());
    }

    @Override
    public void bind(RestoreSetupModel model) {
        this.model = model;
        // Formats the backup's Instant in the default locale's date and time style.
        backupLabel.setText(strRes.format("ui.restore.setup.backup.0",
                DateFormat.getDateTimeInstance().format(Date.from(model.getBackupInfo().getDate()))));
        pathField.setText(model.getRestorePath());
        originalButton.setSelected(model.isOriginalLocation());
        // Only a true call changes a button group, so exactly one of the two buttons ends up
        // selected, whichever way the model's flag points.
        alternateButton.setSelected(!model.isOriginalLocation());
        // Clears any message left over from an earlier binding.
        errorLabel.setText("");
    }

    /**
     * Shows the dialog; it is modal, so this returns once it is closed.
     */
    @Override
    public void display() {
        // Made on the first display and kept afterwards, so later calls show the same window
        // again.
        if (dialog == null) {
            dialog = new JDialog(mainWindowHolder.getMainWindow(), strRes.getString("ui.restore.setup.title"),
                    Dialog.ModalityType.APPLICATION_MODAL);
            // Closing frees the window's native resources, but the JDialog object stays and can be
            // shown again.
            dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            dialog.add(panel);
        }
        // Packed on every display, because the error text, and with it the size, may have changed.
        dialog.pack();
        dialog.setLocationRelativeTo(dialog.getOwner());
        // With APPLICATION_MODAL this call blocks until the dialog is closed.
        dialog.setVisible(true);
    }

    @Override
    public void close() {
        // Before the first display there is no window, and the call does nothing.
        if (dialog != null) {
            dialog.dispose();
        }
    }

    @Override
    public void save() {
        model.setOriginalLocation(originalButton.isSelected());
        // The typed path is saved even when the original location is chosen, so it is still there
        // for the next restore.
        model.setRestorePath(pathField.getText());
    }

    @Override
    public void setRestoreEnabled(boolean enabled) {
        restoreButton.setEnabled(enabled);
    }

    @Override
    public boolean isOriginalTargetSelected() {
        return originalButton.isSelected();
    }

    @Override
    public String getRestorePath() {
        return pathField.getText();
    }

    @Override
    public void error(String message) {
        errorLabel.setText(message);
        if (dialog != null) {
            // Packed again so the window grows to fit the new message.
            dialog.pack();
        }
    }
}
