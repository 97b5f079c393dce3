/*
 * Each test starts a service and the UI's Spring context on a fresh config folder that holds a
 * small data tree, with a.txt in data and b.txt in data/sub. It then drives the main window's
 * Swing components through the SwingTestSupport helpers and checks the outcome through the UI's
 * RestService and the file system. The config-dir property must be set before ServiceApp.start,
 * and it is cleared only after everything has closed. restoreSetupBelow runs a backup to
 * completion over REST, then walks the restore dialogs up to a setup dialog aimed at a target
 * folder; two tests build on it.
 */
package com.jalvelio.ui.app;

import static com.jalvelio.ui.SwingTestSupport.await;
import static com.jalvelio.ui.SwingTestSupport.click;
import static com.jalvelio.ui.SwingTestSupport.find;
import static com.jalvelio.ui.SwingTestSupport.onEdt;
import static com.jalvelio.ui.SwingTestSupport.showingDialog;
import static com.jalvelio.ui.SwingTestSupport.withText;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalvelio.common.databind.ObjectMapperFactory;
import com.jalvelio.common.treepath.TreePathFactory;
import com.jalvelio.dto.tasks.BackupInfo;
import com.jalvelio.dto.tasks.RestoreSetup;
import com.jalvelio.dto.tasks.TaskStatus;
import com.jalvelio.selection.Authority;
import com.jalvelio.selection.SelectionIO;
import com.jalvelio.selection.basic.BasicLayeredSelectionModelEditor;
import com.jalvelio.selection.schema.SelectionModel;
import com.jalvelio.service.ServiceApp;
import com.jalvelio.ui.RestService;
import com.jalvelio.ui.main.MainWindow;
import com.jalvelio.ui.restore.RestoreStartedEvent;
import com.jalvelio.ui.tasks.background.BackgroundTaskController;
import com.jalvelio.ui.tasks.background.BackgroundTaskMonitorService;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;

import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * A backup started in the main window, seen in its status label, and restored through the restore
 * setup, against a service started in the test; runs under Xvfb.
 */
class BackupRestoreUiTest {

    /**
     * JUnit makes a new folder for each test; it is both the service's config folder and the root
     * of the data that is backed up.
     */
    @TempDir
    Path configDir;

    private ServiceApp.Running service;
    private AnnotationConfigApplicationContext ui;
    private MainWindow window;
    /**
     * This is the data/sub folder; its parent, data, is the folder every selection in this class
     * includes.
     */
    private Path data;

    @BeforeEach
    void start() throws Exception {
        // createDirectories makes data and data/sub in one call and returns the deeper path.
        data = Files.createDirectories(configDir.resolve("data/sub"));
        // a.txt goes beside sub rather than into it, so the backup holds files at two depths.
        Files.writeString(data.resolveSibling("a.txt"), "alpha");
        Files.writeString(data.resolve("b.txt"), "beta");
        // The service, and the UI context created after it, both start while this property points
        // at the test's folder.
        System.setProperty(ServiceApp.CONFIG_DIR_PROPERTY, configDir.toString());
        service = ServiceApp.start();
        ui = UiApp.createContext(null);
        // onEdt builds and shows the window on the event thread, returns it, and rethrows any
        // exception from the call.
        window = onEdt(() -> UiApp.showMainWindow(ui));
    }

    @AfterEach
    void stop() throws Exception {
        // Teardown runs in the reverse order of start, ending with the property, so the next test
        // begins with none of this state.
        SwingUtilities.invokeAndWait(window::dispose);
        ui.close();
        service.close();
        System.clearProperty(ServiceApp.CONFIG_DIR_PROPERTY);
    }

    @Test
    void aRunningBackupShowsInTheStatusLabelWithItsProgressAndStops() throws Exception {
        // The backup reads the selection from this pipe, so it runs until the test writes it.
        Path selection = configDir.resolve("SelectionModel.json");
        // The named pipe needs a zero exit from mkfifo; while no writer has opened the pipe, a
        // reader opening it blocks.
        assertEquals(0, new ProcessBuilder("mkfifo", selection.toString()).start().waitFor());
        click(window, "Back up now");

        // This is a fresh label from the controller rather than one in the window's tree; it still
        // turns visible while a task runs.
        JLabel label = onEdt(() -> ui.getBean(BackgroundTaskController.class).createStatusLabel(window));
        // A limit of 25 seconds gives await 250 checks, 100 ms apart.
        await(label::isVisible, 25);
        assertEquals("A task is running", label.getText());
        // A MOUSE_CLICKED event with a click count of 1 at (1,1), dispatched on the event thread,
        // opens the running-tasks dialog the way a user's click does.
        SwingUtilities.invokeAndWait(() -> label.dispatchEvent(
                new MouseEvent(label, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 1, 1, 1, false)));
        JDialog progress = dialog("Running tasks");
        await(() -> onEdt(() -> find(progress, JLabel.class, withText("Backup"))) != null, 25);

        // The monitor is stopped before the pipe is written. The checks below expect task backup-1
        // to end CANCELLED with no backup stored.
        ui.getBean("backupTaskMonitorService", BackgroundTaskMonitorService.class).stop();
        // Writing the selection JSON opens the pipe for writing, which releases the backup's
        // blocked read.
        Files.write(selection, new ObjectMapperFactory().createMapper().writeValueAsBytes(selectionOf(data.getParent())));
        await(() -> !label.isVisible(), 25);
        assertFalse(progress.isShowing());
        RestService rest = ui.getBean(RestService.class);
        // The id backup-1 relies on this being the first task of the fresh service.
        assertEquals(TaskStatus.State.CANCELLED, rest.getForObject("tasks/backup-1", TaskStatus.class).getState());
        assertEquals(0, rest.getForObject("backups", BackupInfo[].class).length);
    }

    @Test
    void theRestoreSetupRestoresTheChosenBackupBelowAnotherFolderAndKeepsTheSetup() throws Exception {
        RestService rest = ui.getBean(RestService.class);
        Path target = configDir.resolve("restored");
        JDialog setup = restoreSetupBelow(target);
        click(setup, "Restore");

        // The restore keeps the full path below the target. For example, /tmp/j1/data/sub is
        // relativized from the root to tmp/j1/data/sub, so the file is expected at
        // target/tmp/j1/data/sub.
        Path restored = target.resolve(configDir.getRoot().relativize(data));
        // The content is checked as well as existence, because the file can exist before it is
        // fully written.
        await(() -> Files.exists(restored.resolve("b.txt")) && Files.readString(restored.resolve("b.txt")).equals("beta"), 25);
        // Finding a.txt beside sub shows that the parent folder's own files came back too.
        assertEquals("alpha", Files.readString(restored.resolveSibling("a.txt")));
        // The chosen setup is kept on the service: original location off, with the target as the
        // restore path.
        await(() -> !rest.getForObject("restore/setup", RestoreSetup.class).isOriginalLocation(), 25);
        assertEquals(target.toString(), rest.getForObject("restore/setup", RestoreSetup.class).getRestorePath());
        await(() -> !setup.isShowing(), 25);
    }

    @Test
    void restoreClickedTwiceStartsTwoRestoresAndReportsEach() throws Exception {
        // CopyOnWriteArrayList is used because the subscriber may add ids from a thread other than
        // the test's.
        List<String> started = new CopyOnWriteArrayList<>();
        ui.getBean(EventBus.class).register(new Object() {
            @Subscribe
            void restoreStarted(RestoreStartedEvent event) {
                started.add(event.getTaskId());
            }
        });
        JDialog setup = restoreSetupBelow(configDir.resolve("restored"));
        // Both clicks run in one event-thread task, so the dialog cannot react between them.
        SwingUtilities.invokeAndWait(() -> {
            AbstractButton restore = find(setup, AbstractButton.class, withText("Restore"));
            restore.doClick();
            restore.doClick();
        });

        await(() -> started.size() == 2, 25);
        // Distinct task ids prove that two separate restores started.
        assertNotEquals(started.get(0), started.get(1));
        RestService rest = ui.getBean(RestService.class);
        for (String id : started) {
            await(() -> rest.getForObject("tasks/{id}", TaskStatus.class, id).getState() == TaskStatus.State.COMPLETED, 25);
        }
    }

    /**
     * The restore setup of a backup of the data, set to restore below the target.
     */
    private JDialog restoreSetupBelow(Path target) throws Exception {
        RestService rest = ui.getBean(RestService.class);
        rest.put("selection", selectionOf(data.getParent()));
        // The POST has no body; the returned status carries the task id that the next line polls.
        String id = rest.postForEntity("backups", null, TaskStatus.class).getBody().getId();
        await(() -> rest.getForObject("tasks/{id}", TaskStatus.class, id).getState() == TaskStatus.State.COMPLETED, 25);

        click(window, "Restore...");
        // The chooser's confirm button carries the look and feel's OK text, so it is looked up
        // through UIManager.
        click(dialog("Restore from a backup"), UIManager.getString("OptionPane.okButtonText"));
        JDialog setup = dialog("Restore");
        // Restore must already be enabled before any folder choice is made.
        assertTrue(onEdt(() -> find(setup, AbstractButton.class, withText("Restore")).isEnabled()));
        click(setup, "Below another folder:");
        // The first text field in the setup dialog is taken as the target path field.
        SwingUtilities.invokeAndWait(() -> find(setup, JTextField.class, field -> true).setText(target.toString()));
        return setup;
    }

    /**
     * Builds a selection with a single user-layer include of the folder, parsed by the UI's
     * TreePathFactory, and returns it in SelectionIO's saved form for REST or the pipe.
     */
    private SelectionModel selectionOf(Path folder) {
        BasicLayeredSelectionModelEditor editor = new BasicLayeredSelectionModelEditor();
        editor.getLayerEditor(Authority.User).includeNode(ui.getBean(TreePathFactory.class).parse(folder.toString()));
        return SelectionIO.save(editor.build());
    }

    private static JDialog dialog(String title) throws Exception {
        return showingDialog(title, 25);
    }



}
