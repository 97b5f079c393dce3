package com.jalvelio.ui.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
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
import com.jalvelio.ui.main.MainWindowHolder;
import com.jalvelio.ui.tasks.background.BackgroundTaskController;
import com.jalvelio.ui.tasks.background.BackgroundTaskMonitorService;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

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

    @TempDir
    Path configDir;

    private ServiceApp.Running service;
    private AnnotationConfigApplicationContext ui;
    private MainWindow window;
    private Path data;

    @BeforeEach
    void start() throws Exception {
        data = Files.createDirectories(configDir.resolve("data/sub"));
        Files.writeString(data.resolveSibling("a.txt"), "alpha");
        Files.writeString(data.resolve("b.txt"), "beta");
        System.setProperty(ServiceApp.CONFIG_DIR_PROPERTY, configDir.toString());
        service = ServiceApp.start();
        ui = UiApp.createContext(null);
        window = onEdt(() -> {
            MainWindow mainWindow = ui.getBean(MainWindow.class);
            ui.getBean(MainWindowHolder.class).setMainWindow(mainWindow);
            mainWindow.setVisible(true);
            return mainWindow;
        });
    }

    @AfterEach
    void stop() throws Exception {
        SwingUtilities.invokeAndWait(window::dispose);
        ui.close();
        service.close();
        System.clearProperty(ServiceApp.CONFIG_DIR_PROPERTY);
    }

    @Test
    void aRunningBackupShowsInTheStatusLabelWithItsProgressAndStops() throws Exception {
        // The backup reads the selection from this pipe, so it runs until the test writes it.
        Path selection = configDir.resolve("SelectionModel.json");
        assertEquals(0, new ProcessBuilder("mkfifo", selection.toString()).start().waitFor());
        click(window, "Back up now");

        JLabel label = onEdt(() -> ui.getBean(BackgroundTaskController.class).createStatusLabel(window));
        await(label::isVisible);
        assertEquals("A task is running", label.getText());
        SwingUtilities.invokeAndWait(() -> label.dispatchEvent(
                new MouseEvent(label, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 1, 1, 1, false)));
        JDialog progress = dialog("Running tasks");
        await(() -> onEdt(() -> find(progress, JLabel.class, "Backup")) != null);

        ui.getBean("backupTaskMonitorService", BackgroundTaskMonitorService.class).stop();
        Files.write(selection, new ObjectMapperFactory().createMapper().writeValueAsBytes(selectionOf(data.getParent())));
        await(() -> !label.isVisible());
        assertFalse(progress.isShowing());
        RestService rest = ui.getBean(RestService.class);
        assertEquals(TaskStatus.State.CANCELLED, rest.getForObject("tasks/backup-1", TaskStatus.class).getState());
        assertEquals(0, rest.getForObject("backups", BackupInfo[].class).length);
    }

    @Test
    void theRestoreSetupRestoresTheChosenBackupBelowAnotherFolderAndKeepsTheSetup() throws Exception {
        RestService rest = ui.getBean(RestService.class);
        rest.put("selection", selectionOf(data.getParent()));
        String id = rest.postForEntity("backups", null, TaskStatus.class).getBody().getId();
        await(() -> rest.getForObject("tasks/{id}", TaskStatus.class, id).getState() == TaskStatus.State.COMPLETED);

        click(window, "Restore...");
        click(dialog("Restore from a backup"), UIManager.getString("OptionPane.okButtonText"));
        JDialog setup = dialog("Restore");
        assertTrue(onEdt(() -> find(setup, AbstractButton.class, "Restore").isEnabled()));
        Path target = configDir.resolve("restored");
        click(setup, "Below another folder:");
        SwingUtilities.invokeAndWait(() -> find(setup, JTextField.class, null).setText(target.toString()));
        click(setup, "Restore");

        Path restored = target.resolve(configDir.getRoot().relativize(data));
        await(() -> Files.exists(restored.resolve("b.txt")) && Files.readString(restored.resolve("b.txt")).equals("beta"));
        assertEquals("alpha", Files.readString(restored.resolveSibling("a.txt")));
        await(() -> !rest.getForObject("restore/setup", RestoreSetup.class).isOriginalLocation());
        assertEquals(target.toString(), rest.getForObject("restore/setup", RestoreSetup.class).getRestorePath());
        assertFalse(setup.isShowing());
    }

    private SelectionModel selectionOf(Path folder) {
        BasicLayeredSelectionModelEditor editor = new BasicLayeredSelectionModelEditor();
        editor.getLayerEditor(Authority.User).includeNode(ui.getBean(TreePathFactory.class).parse(folder.toString()));
        return SelectionIO.save(editor.build());
    }

    private static JDialog dialog(String title) throws Exception {
        AtomicReference<JDialog> shown = new AtomicReference<>();
        await(() -> {
            SwingUtilities.invokeAndWait(() -> Arrays.stream(Window.getWindows())
                    .filter(w -> w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle()))
                    .findFirst().ifPresent(w -> shown.set((JDialog) w)));
            return shown.get() != null;
        });
        return shown.get();
    }

    private static void click(Container container, String text) throws Exception {
        SwingUtilities.invokeAndWait(() -> find(container, AbstractButton.class, text).doClick());
    }

    /**
     * The first component of the type below the container, with the text unless it is null.
     */
    private static <T extends Component> T find(Container container, Class<T> type, String text) {
        for (Component child : container.getComponents()) {
            String childText = child instanceof AbstractButton ? ((AbstractButton) child).getText()
                    : child instanceof JLabel ? ((JLabel) child).getText() : null;
            if (type.isInstance(child) && (text == null || text.equals(childText))) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static <T> T onEdt(Callable<T> callable) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(callable.call());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        return result.get();
    }

    /**
     * Waits up to 25 seconds: the status label looks for running tasks every 10 seconds.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250 && !condition.call(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.call());
    }
}
