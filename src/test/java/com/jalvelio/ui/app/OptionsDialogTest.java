/*
 * Each test starts a service and the UI context, then either opens OptionsDialog through its bean
 * on the event thread or builds one page directly, and reads its page list, combo boxes, labels
 * and hyperlinks from the Swing tree. addWindowsImageBackup registers an extra service bean in the
 * running service, so only a dialog opened afterwards lists that page. The Windows Image Backup
 * test first writes registry values and creates drive folders W and X under VOLUMES, and stop
 * deletes those folders after closing everything. openDialog disposes every window first, so a
 * dialog found by its title is always the new one.
 */
package com.jalvelio.ui.app;

import static com.jalvelio.ui.SwingTestSupport.await;
import static com.jalvelio.ui.SwingTestSupport.click;
import static com.jalvelio.ui.SwingTestSupport.find;
import static com.jalvelio.ui.SwingTestSupport.onEdt;
import static com.jalvelio.ui.SwingTestSupport.showingDialog;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalvelio.common.StringResource;
import com.jalvelio.registry.win32.WindowsRegistryRoot;
import com.jalvelio.registry.win32.WindowsRegistryService;
import com.jalvelio.service.ServiceApp;
import com.jalvelio.service.WindowsImageBackupService;
import com.jalvelio.shared.settings.WibTypeSetting;
import com.jalvelio.ui.AsyncRequestService;
import com.jalvelio.ui.RestService;
import com.jalvelio.ui.files.FilesUiDesktopUtilities;
import com.jalvelio.ui.images.UiImages;
import com.jalvelio.ui.options.AbstractOptionsPage;
import com.jalvelio.ui.options.OptionsDialog;
import com.jalvelio.ui.options.models.MobileAccessUiModel;
import com.jalvelio.ui.options.pages.mobileAccess.MobileAccessPage;
import com.jalvelio.ui.settings.UiSettings;
import com.jalvelio.vss.win32.Win32Services;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextArea;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.JXHyperlink;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

/**
 * The options dialog of the UI against a service started in the test, which plays a Windows service
 * where the test adds the Windows Image Backup part on the stand-in Windows host; runs under Xvfb.
 */
class OptionsDialogTest {

    /**
     * Taken from WIN32_HOST_DIR, or /tmp/win32-host when that is unset; the test expects each
     * subfolder here, such as W, to be offered as a drive named W:.
     */
    private static final Path VOLUMES = Paths.get(Optional.ofNullable(System.getenv("WIN32_HOST_DIR"))
            .orElse("/tmp/win32-host")).resolve("volumes");

    @TempDir
    Path configDir;

    private ServiceApp.Running service;
    private AnnotationConfigApplicationContext ui;
    private RestService rest;

    @BeforeEach
    void start() throws Exception {
        // The service reads its config folder from this property, so it must be set before
        // ServiceApp.start.
        System.setProperty(ServiceApp.CONFIG_DIR_PROPERTY, configDir.toString());
        service = ServiceApp.start();
        ui = UiApp.createContext(null);
        rest = ui.getBean(RestService.class);
    }

    @AfterEach
    void stop() throws Exception {
        // Every window is disposed, including dialogs a failed test left open, before the contexts
        // close.
        SwingUtilities.invokeAndWait(() -> Arrays.stream(Window.getWindows()).forEach(Window::dispose));
        ui.close();
        service.close();
        System.clearProperty(ServiceApp.CONFIG_DIR_PROPERTY);
        // deleteIfExists does not fail for tests that never made these folders; the folders are
        // empty, so deletion succeeds.
        for (String drive : List.of("W", "X")) {
            Files.deleteIfExists(VOLUMES.resolve(drive));
        }
    }

    @Test
    void thePagesOfferedFollowWhatTheServiceSupportsAndTheAccountsLicences() throws Exception {
        // An account, to which the account server (here none) grants no licence.
        rest.put("settings", Map.of("account.id", UUID.randomUUID().toString(), "account.encryption.key", "key"));

        // Before the extra bean exists, these twelve titles appear in this order, with no Windows
        // Image Backup page.
        List<String> pages = pageTitles(openDialog());
        assertEquals(List.of("Backup account", "Backup schedule", "Exclusions", "Performance", "Throttling",
                "Advanced communications", "Advanced", "Local copy", "Logging", "Scripts", "Email notifications",
                "Remote access"), pages);

        addWindowsImageBackup();
        // A second openDialog disposes the first dialog, so these are the titles of a dialog built
        // after the bean was added.
        assertEquals("Windows Image Backup", last(pageTitles(openDialog())));
    }

    @Test
    void theWindowsImageBackupPageLoadsTheDrivesWarnsAndSavesItsSettings() throws Exception {
        // These two folders are the only drives the combo box is expected to list: W: and X:.
        Files.createDirectories(VOLUMES.resolve("W"));
        Files.createDirectories(VOLUMES.resolve("X"));
        WindowsRegistryService registry = new WindowsRegistryService();
        // The values written are the system root on W:, a BIOS product name, and a server-backup
        // InstallState of 0. The page checks below expect a virtual-machine notice and a
        // not-installed message.
        registry.createKey(WindowsRegistryRoot.HKLM, "SOFTWARE\\Microsoft", "Windows NT\\CurrentVersion");
        registry.setStringValue(WindowsRegistryRoot.HKLM, "SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion", "SystemRoot", "W:\\Windows");
        registry.createKey(WindowsRegistryRoot.HKLM, "HARDWARE\\DESCRIPTION\\System", "BIOS");
        registry.setStringValue(WindowsRegistryRoot.HKLM, "HARDWARE\\DESCRIPTION\\System\\BIOS", "SystemProductName", "VMware7,1");
        String serverBackup = "SOFTWARE\\Microsoft\\ServerManager\\ServicingStorage\\ServerComponentCache";
        registry.createKey(WindowsRegistryRoot.HKLM, serverBackup, "Windows-Server-Backup");
        registry.setIntValue(WindowsRegistryRoot.HKLM, serverBackup + "\\Windows-Server-Backup", "InstallState", 0);
        addWindowsImageBackup();

        JDialog dialog = openDialog();
        // Selecting the title in the first JList, the page list, switches the dialog to that page.
        SwingUtilities.invokeAndWait(() -> find(dialog, JList.class, l -> true).setSelectedValue("Windows Image Backup", false));
        // Only a showing combo box counts, so a hidden page's combo box cannot be picked instead.
        JComboBox<?> drives = onEdt(() -> find(dialog, JComboBox.class, Component::isShowing));
        // Drives fill in after the page loads, so the test polls for at least two items.
        await(() -> onEdt(() -> drives.getItemCount() >= 2), 10);
        assertTrue(onEdt(() -> items(drives).containsAll(List.of("W:", "X:"))));
        assertTrue(onEdt(() -> text(dialog, "This computer is a virtual machine").isShowing()));

        // With all critical volumes chosen, picking W:, the drive holding the system root, is
        // expected to add the second error line and show a hyperlink; X: clears it.
        click(dialog, "Back up all critical volumes");
        SwingUtilities.invokeAndWait(() -> drives.setSelectedItem("W:"));
        // The text must match exactly: both lines, each ending in a newline.
        await(() -> onEdt(() -> find(dialog, JTextArea.class, area -> area.getText().equals(
                "Windows Server Backup is not installed on this computer.\n"
                + "The image cannot be written to a drive that the image itself takes.\n")) != null), 10);
        assertTrue(onEdt(() -> find(dialog, JXHyperlink.class, Component::isVisible) != null));
        SwingUtilities.invokeAndWait(() -> drives.setSelectedItem("X:"));
        await(() -> onEdt(() -> find(dialog, JXHyperlink.class, Component::isVisible) == null), 10);

        // OK saves and closes the dialog; the values are then read back through UiSettings.
        click(dialog, "OK");
        await(() -> !dialog.isShowing(), 10);
        UiSettings settings = ui.getBean(UiSettings.class);
        assertEquals(WibTypeSetting.WibType.ALL_CRITICAL, settings.getEnum("wib.type", WibTypeSetting.WibType.class));
        assertEquals("X:", settings.getString("wib.dump.target"));
    }

    @Test
    void theMobileAccessPageShowsTheQrCodeOfTheAccountsLink() throws Exception {
        // The page is built from its factory and five UI beans, outside any dialog, with
        // createPanel on the event thread.
        AbstractOptionsPage page = onEdt(() -> MobileAccessPage.getFactory(ui.getBean(AsyncRequestService.class),
                ui.getBean(StringResource.class), ui.getBean(MobileAccessUiModel.class), ui.getBean(UiImages.class),
                ui.getBean(FilesUiDesktopUtilities.class)).createPanel());
        // With no link setting yet, loading the page shows the could-not-be-made text.
        SwingUtilities.invokeAndWait(page::load);
        assertTrue(onEdt(() -> text(page, "The code could not be made").isVisible()));

        rest.put("settings", Map.of("mobile.access.link", "https://mobile.example/connect?account=1"));
        SwingUtilities.invokeAndWait(page::load);
        // After the link is set and loaded again, the QR code is expected as a visible ImageIcon
        // exactly 200 pixels wide.
        JLabel qrCode = onEdt(() -> find(page, JLabel.class, label -> label.isVisible() && label.getIcon() instanceof ImageIcon
                && label.getIcon().getIconWidth() == 200));
        assertTrue(qrCode != null);
        assertFalse(onEdt(() -> text(page, "The code could not be made").isVisible()));
    }

    /**
     * The Windows Image Backup part, as the service's Windows configuration makes it, added to the
     * running service.
     */
    private void addWindowsImageBackup() {
        // The service's own Spring context is reached through its handler-mapping bean, then cast
        // so that its bean factory accepts a ready-made singleton.
        ConfigurableApplicationContext context = (ConfigurableApplicationContext) service
                .getBean(RequestMappingHandlerMapping.class).getApplicationContext();
        context.getBeanFactory().registerSingleton("windowsImageBackupService",
                new WindowsImageBackupService(Win32Services.INSTANCE, new WindowsRegistryService()));
    }

    private JDialog openDialog() throws Exception {
        SwingUtilities.invokeAndWait(() -> Arrays.stream(Window.getWindows()).forEach(Window::dispose));
        // invokeLater lets the test thread go straight on to waiting for the dialog, rather than
        // waiting for show to return.
        SwingUtilities.invokeLater(() -> ui.getBean(OptionsDialog.class).show(null));
        return showingDialog("Options", 10);
    }

    /**
     * The first JList in the dialog is the page list; its elements are turned into strings.
     */
    private static List<String> pageTitles(JDialog dialog) throws Exception {
        return onEdt(() -> items(find(dialog, JList.class, l -> true).getModel()));
    }

    private static List<String> items(JComboBox<?> comboBox) {
        return items(comboBox.getModel());
    }

    /**
     * String.valueOf turns each element into its toString text, or "null" for a null element.
     */
    private static List<String> items(ListModel<?> model) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < model.getSize(); i++) {
            items.add(String.valueOf(model.getElementAt(i)));
        }
        return items;
    }

    /**
     * Throws for an empty list.
     */
    private static String last(List<String> list) {
        return list.get(list.size() - 1);
    }

    /**
     * The label or text area below the container whose text starts with the start.
     */
    private static Component text(Container container, String start) {
        // Labels are searched first, with a null-text guard; text areas are searched only when no
        // label matches.
        Component label = find(container, JLabel.class, l -> l.getText() != null && l.getText().startsWith(start));
        return label != null ? label : find(container, JTextArea.class, a -> a.getText().startsWith(start));
    }



}
