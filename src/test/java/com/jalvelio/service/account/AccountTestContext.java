package com.jalvelio.service.account;

import com.jalvelio.cloud.ClientUserAgent;
import com.jalvelio.cloud.ErrorManager;
import com.jalvelio.cloud.FutureResponseListenerService;
import com.jalvelio.cloud.RequestManager;
import com.jalvelio.cloud.SlaveAccountUrlProvider;
import com.jalvelio.common.StringResource;
import com.jalvelio.common.config.ConfigPath;
import com.jalvelio.common.databind.ObjectMapperFactory;
import com.jalvelio.common.feature.FeatureLicenceService;
import com.jalvelio.common.file.FileService;
import com.jalvelio.settings.SettingStore;
import com.jalvelio.shared.app.ApplicationInfo;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.springframework.context.PayloadApplicationEvent;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * The service's account path as the service's context joins it (settings, the request manager and
 * the account service), over a config directory, collecting the events it posts.
 */
public final class AccountTestContext {

    /**
     * Application version given to ApplicationInfo in the context.
     */
    public static final String VERSION = "7.1";

    private AccountTestContext() {
    }

    /**
     * Not yet refreshed: register more beans, then refresh. The settings are stored before.
     */
    public static AnnotationConfigApplicationContext prepare(Path configDir, Map<String, String> settings,
                                                             List<Object> events) throws Exception {
        ObjectMapper mapper = new ObjectMapperFactory().createMapper();
        // Written before any bean exists, so SettingStore finds these values when the context is
        // refreshed.
        Files.write(configDir.resolve("settings.json"), mapper.writeValueAsBytes(settings));
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
        // ConfigPath is given as a lambda that returns configDir, so every bean that asks for the
        // config directory gets the test's folder.
        context.registerBean(ConfigPath.class, () -> () -> configDir);
        context.registerBean(FileService.class, () -> FileService.INSTANCE);
        context.registerBean(ObjectMapper.class, () -> mapper);
        context.registerBean(StringResource.class, StringResource::new);
        context.registerBean(ApplicationInfo.class, () -> new ApplicationInfo(VERSION));
        // Component classes that Spring instantiates and wires at refresh.
        context.register(SettingStore.class, RequestManager.Impl.class, ErrorManager.class,
                FutureResponseListenerService.class, SlaveAccountUrlProvider.class, ClientUserAgent.class,
                AccountService.class, FeatureLicenceService.class);
        // Spring wraps events published as plain objects in PayloadApplicationEvent; only those
        // payloads are kept, and the context's own events such as the refresh event are skipped.
        context.addApplicationListener(event -> {
            if (event instanceof PayloadApplicationEvent) {
                events.add(((PayloadApplicationEvent<?>) event).getPayload());
            }
        });
        return context;
    }

    /**
     * Polls up to 200 times with 50 ms sleeps, about 10 s in all, then checks once more, so a
     * condition that becomes true during the last sleep still passes.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("condition not met within 10 s");
        }
    }

    /**
     * A loopback port nothing listens on.
     */
    public static int closedPort() throws Exception {
        // Binding port 0 lets the system pick a free port; the socket closes when the block ends,
        // so nothing listens there afterwards.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    public static void writeAccount(Path dataFile, String accountId, String key, String password) throws Exception {
        Files.writeString(dataFile, "{\"accounts\": {\"" + accountId + "\": {\"encryptionKey\": \"" + key
                + "\", \"settings\": {\"remote.access.password\": \"" + password + "\"}}}}");
    }
}
