package com.jalvelio.ui.app;

import com.jalvelio.common.StringResource;
import com.jalvelio.common.config.ConfigPath;
import com.jalvelio.common.file.FileService;
import com.jalvelio.shared.app.ApplicationInfo;
import com.jalvelio.ui.UiConfig;
import com.jalvelio.ui.images.UiImages;
import com.jalvelio.ui.main.MainWindow;
import com.jalvelio.ui.main.MainWindowHolder;

import java.io.File;
import java.util.Map;

import javax.annotation.Nullable;
import javax.swing.SwingUtilities;

import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.MapPropertySource;

/**
 * Starts the UI: builds the objects the context is given, starts the context against the service
 * and shows the main window. The arguments are those {@link UiAppArguments} reads; the config
 * directory, shared with the local service, is the system property com.jalvelio.config.dir, by
 * default .jalvelio in the user's home.
 */
public class UiApp {

    public static void main(String[] args) {
        // Arguments are joined with spaces and split again on whitespace by UiAppArguments, so an
        // argument cannot contain a space.
        AnnotationConfigApplicationContext context = createContext(args.length == 0 ? null : String.join(" ", args));
        // Singleton beans are destroyed when the JVM exits.
        context.registerShutdownHook();
        // Runs on the event dispatch thread, after the context has finished refreshing.
        SwingUtilities.invokeLater(() -> showMainWindow(context));
    }

    /**
     * The refreshed context of the UI; its eager beans ask the service, so the service must run.
     */
    public static AnnotationConfigApplicationContext createContext(@Nullable String commandLineArguments) {
        File configDir = ConfigPath.fromSystemProperty().toFile();
        UiConfig.ProvidedContext provided = new UiConfig.ProvidedContext(new StringResource(), FileService.INSTANCE,
                new UiAppLocations(configDir), ApplicationInfo.read(), new UiPersistenceNodeResolver(),
                new UiAppSettingsPersistence(), new UiAppSettings(), new UiImages(), new MainWindowHolder());

        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
        // Must be in place before refresh, since UiConfig's constructor takes it.
        context.getBeanFactory().registerSingleton("providedContext", provided);
        // Without arguments the property stays missing, and arguments() then wraps null.
        if (commandLineArguments != null) {
            // addFirst, so this value wins over a system property or environment variable of the
            // same name.
            context.getEnvironment().getPropertySources()
                    .addFirst(new MapPropertySource("commandLine", Map.of("commandLineArguments", commandLineArguments)));
        }
        context.register(UiConfig.class);
        context.refresh();
        return context;
    }

    /**
     * Shows the main window of the context and hands it to the context's MainWindowHolder; called
     * on the event dispatch thread.
     */
    public static MainWindow showMainWindow(ApplicationContext context) {
        MainWindow mainWindow = context.getBean(MainWindow.class);
        // Put in the holder before the window is shown, so code run while showing finds it there.
        context.getBean(MainWindowHolder.class).setMainWindow(mainWindow);
        mainWindow.setVisible(true);
        return mainWindow;
    }
}
