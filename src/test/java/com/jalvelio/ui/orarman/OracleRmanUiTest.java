/*
 * Drives the database backup panel of the main window against a running service, through Swing
 * events sent on the event thread. start writes an executable rman script that runs
 * stubs/oracle/bin/rman with the test's class path, creates the UIDB and FORMDB databases, starts
 * the service with only UIDB added, and then shows the window from a UI context. All tests share
 * one window, panel and service, so each one first opens the server from the tree's root before
 * acting. Results of clicks and form commits show up only later, so every check goes through
 * await, which polls on the event thread.
 */
package com.jalvelio.ui.orarman;

import static com.jalvelio.ui.SwingTestSupport.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalvelio.common.treepath.TreePathFactory;
import com.jalvelio.dto.orarman.OracleRmanConnectionType;
import com.jalvelio.orarman.OracleRmanService;
import com.jalvelio.selection.Authority;
import com.jalvelio.selection.SelectionIO;
import com.jalvelio.selection.basic.BasicLayeredSelectionModelEditor;
import com.jalvelio.selection.schema.SelectionNodeRuleType;
import com.jalvelio.service.ServiceApp;
import com.jalvelio.stubs.oracle.Database;
import com.jalvelio.ui.SwingTestSupport;
import com.jalvelio.ui.app.UiApp;
import com.jalvelio.ui.main.MainWindow;
import com.jalvelio.ui.tt.TreeTableUiLoadState;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * The Oracle RMAN panel of the main window against a service on the Oracle stand-ins (see
 * OracleRmanServiceTest); runs under Xvfb.
 */
class OracleRmanUiTest {

    /**
     * The tables the tests expect list four of these, without TEMP.
     */
    private static final List<String> TABLESPACES = List.of("SYSTEM", "SYSAUX", "UNDOTBS1", "TEMP", "USERS");

    @TempDir
    static Path dir;

    private static Path home;
    private static ServiceApp.Running service;
    private static AnnotationConfigApplicationContext ui;
    private static MainWindow window;
    private static OracleRmanUiBackupPanel panel;

    @BeforeAll
    static void start() throws Exception {
        home = Files.createDirectories(dir.resolve("oracle"));
        Path rman = Files.createDirectories(home.resolve("bin")).resolve("rman");
        // The script sets CLASSPATH to this JVM's class path and execs the rman program, with both
        // values in single quotes so spaces in the paths survive.
        Files.writeString(rman, "#!/bin/sh\nCLASSPATH='" + System.getProperty("java.class.path") + "' exec '"
                + Paths.get("stubs/oracle/bin/rman").toAbsolutePath() + "'\n");
        // The service runs this script, so it must be executable; the assertion stops the whole
        // class early if the flag could not be set.
        assertTrue(rman.toFile().setExecutable(true));
        // Both properties must be set before ServiceApp.start so that the service picks them up;
        // stop clears them again.
        System.setProperty("com.jalvelio.stubs.oracle.home", home.toString());
        System.setProperty(ServiceApp.CONFIG_DIR_PROPERTY, Files.createDirectories(dir.resolve("config")).toString());
        Database.create(home.resolve("oradata"), "UIDB", "sys", "secret", true, TABLESPACES);
        // FORMDB exists on disk but is not added to the service, so the add-form test can add it.
        Database.create(home.resolve("oradata"), "FORMDB", "sys", "secret", true, TABLESPACES);
        service = ServiceApp.start();
        // Only UIDB is added at start; the empty OptionalInt leaves the port unset.
        service.getBean(OracleRmanService.class).addDatabase("localhost", "sys", Optional.of("secret"),
                OracleRmanConnectionType.SID, "UIDB", home.toString(), dir.resolve("out").toString(), OptionalInt.empty());

        // The UI context is created only after the service is running; the window is then built
        // and shown on the event thread.
        ui = UiApp.createContext(null);
        panel = ui.getBean(OracleRmanUiBackupPanel.class);
        window = onEdt(() -> UiApp.showMainWindow(ui));
    }

    @AfterAll
    static void stop() throws Exception {
        // The window is disposed on the event thread before the UI context and then the service
        // are closed, the reverse of start.
        SwingUtilities.invokeAndWait(window::dispose);
        ui.close();
        service.close();
        System.clearProperty(ServiceApp.CONFIG_DIR_PROPERTY);
        System.clearProperty("com.jalvelio.stubs.oracle.home");
    }

    @Test
    void theMainWindowShowsTheServersAndDatabasesOfTheService() throws Exception {
        // Waits until exactly one table is in the content pane; table() takes the first table
        // found.
        assertEquals(1, await(() -> find(window.getContentPane(), JTable.class).size(), count -> count == 1));
        // The server's rows are its databases, those of a database its tablespaces.
        assertEquals("localhost", openServer().getPath().getName());
        assertTrue(onEdt(() -> rows()).contains("UIDB"));

        openDatabase("UIDB");
        // TEMP is not among the rows, so four names mean the tablespaces are loaded.
        assertEquals(List.of("SYSAUX", "SYSTEM", "UNDOTBS1", "USERS"), await(() -> rows(), names -> names.size() == 4));
    }

    @Test
    void anIncludeFromTheTableReachesTheService() throws Exception {
        openServer();
        openDatabase("UIDB");
        List<String> tablespaces = await(() -> rows(), names -> names.size() == 4);

        SwingUtilities.invokeAndWait(() -> {
            JTable table = table();
            // A single click, two pixels inside the cell of column 0 of the USERS row, toggles
            // that row's inclusion.
            Rectangle cell = table.getCellRect(tablespaces.indexOf("USERS"), 0, false);
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                    cell.x + 2, cell.y + 2, 1, false, MouseEvent.BUTTON1));
        });

        // Column 1 holds the row's node; the test waits until its rule shows the user's inclusion.
        assertTrue(await(() -> ((OracleRmanUiNode) table().getValueAt(tablespaces.indexOf("USERS"), 1)).getRule().isUserIncluded(),
                included -> included));
        BasicLayeredSelectionModelEditor editor = new BasicLayeredSelectionModelEditor();
        // Loads the service's current selection, from the root path, into a fresh editor; an
        // INCLUSION in the User layer at localhost/UIDB/USERS shows that the click reached the
        // service.
        SelectionIO.load(service.getBean(OracleRmanService.class).getTransferModel().get().getSelectionModel(),
                new TreePathFactory(true).create(), editor);
        assertEquals(SelectionNodeRuleType.INCLUSION, editor.build().getLayer(Authority.User).getNodeRules()
                .get(new TreePathFactory(true).create("localhost", "UIDB", "USERS")));
    }

    @Test
    void theAddFormShowsTheRefusalOfTheServiceAndAddsTheDatabase() throws Exception {
        OracleRmanUiServer server = openServer();
        SwingUtilities.invokeAndWait(() -> ui.getBean(OracleRmanUiBackupController.class).add(server));
        Container form = (Container) ui.getBean(AddDatabaseUiView.class).getUI();
        SwingUtilities.invokeAndWait(() -> {
            // User name, password, connection name, Oracle home, output path, port; their prompts
            // are text fields of other classes.
            List<JTextField> fields = find(form, JTextField.class);
            // Keeps only fields of exactly JTextField or JPasswordField, dropping the prompt
            // subclasses; index 1, the password, is left blank so that the service refuses the
            // form.
            fields.removeIf(field -> field.getClass() != JTextField.class && field.getClass() != JPasswordField.class);
            fields.get(0).setText("sys");
            fields.get(2).setText("FORMDB");
            fields.get(3).setText(home.toString());
            fields.get(4).setText(dir.resolve("out").toString());
            ui.getBean(DatabaseUiController.Add.class).commit();
        });
        // Waits for a visible label carrying the service's refusal text.
        assertTrue(await(() -> find(form, JLabel.class).stream().anyMatch(label -> label.isVisible()
                && label.getText() != null && label.getText().equals("A password is required.")), shown -> shown));

        SwingUtilities.invokeAndWait(() -> {
            // The first password field is the form's password; the second commit then succeeds.
            find(form, JPasswordField.class).get(0).setText("secret");
            ui.getBean(DatabaseUiController.Add.class).commit();
        });
        // After the add, the panel makes FORMDB the active entry and lists its four tablespaces;
        // going up to its parent then shows both databases, sorted.
        assertEquals("FORMDB", await(() -> panel.getActiveTreeEntry().getPath().getName(), "FORMDB"::equals));
        await(() -> rows(), names -> names.size() == 4);
        SwingUtilities.invokeAndWait(() -> panel.navigateTo(panel.getActiveTreeEntry().getParent()));
        assertEquals(List.of("FORMDB", "UIDB"), await(() -> rows(), names -> names.size() == 2));
    }

    @Test
    void theAddButtonIsEnabledByTheKeyThatFillsTheLastRequiredField() throws Exception {
        OracleRmanUiServer server = openServer();
        SwingUtilities.invokeAndWait(() -> ui.getBean(OracleRmanUiBackupController.class).add(server));
        Container form = (Container) ui.getBean(AddDatabaseUiView.class).getUI();
        JButton add = onEdt(() -> SwingTestSupport.find(form, JButton.class, SwingTestSupport.withText("Add")));
        SwingUtilities.invokeAndWait(() -> {
            List<JTextField> fields = find(form, JTextField.class);
            // Only exact JTextField instances are kept here, so without the password field index 1
            // is the connection name, 2 the Oracle home and 3 the output path.
            fields.removeIf(field -> field.getClass() != JTextField.class);
            fields.get(0).setText("sys");
            fields.get(2).setText(home.toString());
            fields.get(3).setText(dir.resolve("out").toString());
            // The typed 'X' in the connection name fills the last required field; the button is
            // expected to turn on from this key event alone.
            fields.get(1).dispatchEvent(new KeyEvent(fields.get(1), KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0,
                    KeyEvent.VK_UNDEFINED, 'X'));
        });
        assertTrue(await(add::isEnabled, enabled -> enabled));
    }

    @Test
    void aDatabaseAddedToAServerThatIsNotLoadedIsListed() throws Exception {
        // A server that is not loaded, with null parts and no children; insert still links the new
        // database to it both ways.
        OracleRmanUiServer server = new OracleRmanUiServer(OptionalInt.empty(), new TreePathFactory(true).create("other"),
                null, null, null, List.of());
        OracleRmanUiDatabase database = server.insert(server.getPath().append("NEWDB"), null);
        assertEquals(List.of(database), server.getChildren());
        assertEquals(server, database.getParent());
    }

    /**
     * Opens the table of the server once the panel has loaded it and its databases.
     */
    private static OracleRmanUiServer openServer() throws Exception {
        // Walks up from the active entry to the tree's root and takes its first child, retrying
        // until that server has LOADED.
        OracleRmanUiServer server = await(() -> {
            OracleRmanUiTreeEntry entry = panel.getActiveTreeEntry();
            while (entry.getParent() != null) {
                entry = entry.getParent();
            }
            return (OracleRmanUiServer) entry.getTreeChildren().get(0);
        }, loaded -> loaded.getLoadState() == TreeTableUiLoadState.LOADED);
        SwingUtilities.invokeAndWait(() -> {
            server.setDetail(null);
            panel.navigateTo(server);
        });
        // Waits for UIDB so that callers can rely on the server's rows.
        await(() -> rows(), names -> names.contains("UIDB"));
        return server;
    }

    /**
     * Opens the database's row of the active server's table, as a double click does.
     */
    private static void openDatabase(String name) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // A double click is sent only if the database is not already active, since its row
            // would then not be in the active table.
            if (!panel.getActiveTreeEntry().getPath().getName().equals(name)) {
                JTable table = table();
                Rectangle cell = table.getCellRect(rows().indexOf(name), 1, false);
                // Click count 2 on column 1 opens the row, as a double click does.
                table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                        cell.x + 2, cell.y + 2, 2, false, MouseEvent.BUTTON1));
            }
        });
        await(() -> panel.getActiveTreeEntry().getPath().getName(), name::equals);
    }

    private static JTable table() {
        return find(window.getContentPane(), JTable.class).get(0);
    }

    private static List<String> rows() {
        JTable table = table();
        List<String> names = new ArrayList<>();
        for (int row = 0; row < table.getRowCount(); row++) {
            // Must run on the event thread; a row whose value is not an OracleRmanUiNode throws,
            // which await treats as not ready.
            names.add(((OracleRmanUiNode) table.getValueAt(row, 1)).getPath().getName());
        }
        return names;
    }

    /**
     * Depth first: a matching container is added before any matches nested inside it.
     */
    private static <C> List<C> find(Container container, Class<C> type) {
        List<C> found = new ArrayList<>();
        for (Component component : container.getComponents()) {
            if (type.isInstance(component)) {
                found.add(type.cast(component));
            }
            if (component instanceof Container) {
                found.addAll(find((Container) component, type));
            }
        }
        return found;
    }


    /**
     * The first answer of the query, asked on the event thread, that passes the check within 30
     * seconds; else the last one.
     */
    private static <T> T await(Callable<T> query, Predicate<T> check) throws Exception {
        T result = null;
        // 300 tries 100 ms apart give about 30 seconds.
        for (int i = 0; i < 300; i++) {
            try {
                // A RuntimeException from the query, such as an index out of range while the table
                // is still filling, counts as not ready.
                result = onEdt(query);
                if (check.test(result)) {
                    return result;
                }
            } catch (RuntimeException e) {
                // Not there yet.
            }
            Thread.sleep(100);
        }
        // Returns the last answer, or null if every try threw, without failing; callers that
        // ignore the result only use await to wait.
        return result;
    }
}
