/*
 * Builds the main window: a row of buttons for a backup now, a restore and the options, a status
 * bar from the background task controller, and, when the service has an Oracle RMAN selection, a
 * panel for it. Each call to the service goes through the async request service, and a failure is
 * only logged. A started backup is announced on the event bus by its task id.
 */
package com.jalvelio.ui.main;

import com.jalvelio.common.StringResource;
import com.jalvelio.common.treepath.TreePathFactory;
import com.jalvelio.dto.orarman.OracleRmanModel;
import com.jalvelio.dto.tasks.BackupInfo;
import com.jalvelio.dto.tasks.TaskStatus;
import com.jalvelio.selection.Authority;
import com.jalvelio.selection.basic.BasicLayeredSelectionModelEditor;
import com.jalvelio.ui.AsyncRequestService;
import com.jalvelio.ui.RestService;
import com.jalvelio.ui.options.OptionsDialog;
import com.jalvelio.ui.orarman.OracleRmanUiBackupSourceFactory;
import com.jalvelio.ui.restore.setup.RestoreSetupController;
import com.jalvelio.ui.tasks.TaskActivationEvent;
import com.jalvelio.ui.tasks.background.BackgroundTaskController;
import com.jalvelio.ui.tt.TreeTableUiPanel;
import com.google.common.eventbus.EventBus;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.text.DateFormat;
import java.util.Date;
import java.util.Optional;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;
import org.springframework.web.client.HttpClientErrorException;

/**
 * The UI's main window, which holds its screens. Lazy, so that it is made on the event thread when
 * the UI asks for it. Closing it ends the UI.
 */
@Lazy
@Component
public class MainWindow extends JFrame {

    private static final Logger LOGGER = LoggerFactory.getLogger(MainWindow.class);

    private final StringResource strRes;

    @Autowired
    public MainWindow(StringResource strRes, RestService restService, AsyncRequestService asyncRequestService,
            OracleRmanUiBackupSourceFactory oracleRmanSourceFactory, BackgroundTaskController backgroundTaskController,
            RestoreSetupController restoreSetupController, TreePathFactory treePathFactory, EventBus eventBus,
            OptionsDialog optionsDialog) {
        super(strRes.getString("ui.main.window.title"));
        this.strRes = strRes;
        // Closing the window exits the JVM.
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        setMinimumSize(new Dimension(800, 600));
        // The window opens at 1000 by 700 and cannot be shrunk below 800 by 600.
        setSize(new Dimension(1000, 700));
        setLocationByPlatform(true);
        // The Oracle RMAN panel, once the service hands out the feature's selection; it has none
        // (404) where Oracle is not installed and nothing is selected.
        asyncRequestService.doRequestForObject(
                () -> getOracleRmanModel(restService),
                model -> model.ifPresent(oracleRmanModel -> {
                    // The panel is added without a constraint, which in the content pane's
                    // BorderLayout means the centre.
                    TreeTableUiPanel<?, ?, ?, ?, ?> panel = oracleRmanSourceFactory.create(oracleRmanModel);
                    getContentPane().add(panel.getUI());
                    // The panel can arrive after the window is laid out, so the content pane is
                    // laid out again.
                    getContentPane().revalidate();
                }),
                t -> LOGGER.error("Could not load the Oracle RMAN selection", t));

        // A backup now; a restore of all the files of a backup the service lists, set up in the
        // restore setup.
        JPanel actions = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JButton backupButton = new JButton(strRes.getString("ui.main.backup.now"));
        // A POST to "backups" with no body starts a backup, and the returned task's id goes on the
        // event bus.
        backupButton.addActionListener(e -> asyncRequestService.doRequestForObject(
                () -> restService.postForEntity("backups", null, TaskStatus.class).getBody(),
                task -> eventBus.post(new TaskActivationEvent(task.getId())),
                t -> LOGGER.error("Could not start a backup", t)));
        actions.add(backupButton);
        JButton restoreButton = new JButton(strRes.getString("ui.main.restore"));
        restoreButton.addActionListener(e -> asyncRequestService.doRequestForObject(
                () -> restService.getForObject("backups", BackupInfo[].class),
                backups -> chooseBackup(backups).ifPresent(backup -> {
                    // The selection includes, on the User layer, the node of the path
                    // treePathFactory.create() makes; the built selection goes with the chosen
                    // backup to the restore setup.
                    BasicLayeredSelectionModelEditor wholeBackup = new BasicLayeredSelectionModelEditor();
                    wholeBackup.getLayerEditor(Authority.User).includeNode(treePathFactory.create());
                    restoreSetupController.start(backup, wholeBackup.build());
                }),
                t -> LOGGER.error("Could not list the backups", t)));
        actions.add(restoreButton);
        JButton optionsButton = new JButton(strRes.getString("ui.main.options"));
        // The options dialog is shown with this window as its owner.
        optionsButton.addActionListener(e -> optionsDialog.show(this));
        actions.add(optionsButton);
        getContentPane().add(actions, BorderLayout.NORTH);

        // The status label of the service's running backup or restore.
        JPanel statusBar = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        // The status label is made for this window and placed at the right of the bottom bar.
        statusBar.add(backgroundTaskController.createStatusLabel(this));
        getContentPane().add(statusBar, BorderLayout.SOUTH);
    }

    /**
     * The backup the user picks, newest first; empty when there is none or the user cancels.
     */
    private Optional<BackupInfo> chooseBackup(BackupInfo[] backups) {
        // With no backups the user is told so and nothing is set up.
        if (backups.length == 0) {
            JOptionPane.showMessageDialog(this, strRes.getString("ui.main.restore.none"));
            return Optional.empty();
        }
        String[] choices = new String[backups.length];
        for (int i = 0; i < backups.length; i++) {
            // The choices run in the reverse of the service's order: with three backups, choice 0
            // is backups[2] and choice 2 is backups[0].
            BackupInfo backup = backups[backups.length - 1 - i];
            // Each choice shows the backup's date in the default locale's date and time format,
            // then its type.
            choices[i] = strRes.format("ui.main.restore.backup.0.1", DateFormat.getDateTimeInstance().format(Date.from(backup.getDate())),
                    backup.getType().value());
        }
        // showInputDialog returns the chosen string, or null when the user cancels; the first
        // choice starts selected.
        Object chosen = JOptionPane.showInputDialog(this, strRes.getString("ui.main.restore.choose"),
                strRes.getString("ui.main.restore.title"), JOptionPane.QUESTION_MESSAGE, null, choices, choices[0]);
        for (int i = 0; i < choices.length; i++) {
            if (choices[i] == chosen) {
                // The same reversed index turns the chosen position back into its backup; a null
                // from cancelling matches no choice and ends in empty.
                return Optional.of(backups[backups.length - 1 - i]);
            }
        }
        return Optional.empty();
    }

    private static Optional<OracleRmanModel> getOracleRmanModel(RestService restService) {
        try {
            // A missing body also ends in empty; HTTP errors other than 404 are not caught here
            // and reach the failure callback.
            return Optional.ofNullable(restService.getForObject("oracle-rman/model", OracleRmanModel.class));
        } catch (HttpClientErrorException.NotFound e) {
            return Optional.empty();
        }
    }
}
