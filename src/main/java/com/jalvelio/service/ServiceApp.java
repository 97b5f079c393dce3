/*
 * Builds and runs the backup service. start registers this class in a Spring web context, puts the
 * context's DispatcherServlet into an embedded Jetty bound to the loopback host, and starts the
 * server; only then does it write the bound address. Running owns both server and context, and its
 * close stops the server before it closes the context. main starts the service, registers a
 * shutdown hook that closes it, and blocks until Jetty ends. The beans here give the scanned
 * packages shared infrastructure: the config directory, file access, the JSON mapper and the path
 * style.
 */
package com.jalvelio.service;

import com.jalvelio.common.StringResource;
import com.jalvelio.common.config.ConfigPath;
import com.jalvelio.common.databind.ObjectMapperFactory;
import com.jalvelio.common.feature.FeatureConfig;
import com.jalvelio.common.file.FileService;
import com.jalvelio.common.treepath.TreePathFactory;
import com.jalvelio.common.treepath.TreePathStyle;
import com.jalvelio.common.tunnel.TunnelConfig;
import com.jalvelio.shared.app.ApplicationInfo;
import com.jalvelio.shared.web.WebServerAddress;
import com.jalvelio.shared.web.WebServerAddressPersistence;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talrotro.meta.MetaDataUtils;
import com.sun.jna.Platform;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.context.support.AnnotationConfigWebApplicationContext;
import org.springframework.web.servlet.DispatcherServlet;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * The local backup service: one Spring context of the service-side configurations and packages,
 * served by an embedded Jetty on the loopback address. Once it listens, its address is written to
 * webserver.json in the config directory, where the UI finds it.
 */
@Configuration
@EnableWebMvc
@Import({
        FeatureConfig.class,
        TunnelConfig.class
})
@ComponentScan({
        "com.jalvelio.backup",
        "com.jalvelio.capita",
        "com.jalvelio.cloud",
        "com.jalvelio.common.shell",
        "com.jalvelio.common.stream",
        "com.jalvelio.credentials",
        "com.jalvelio.keyring",
        "com.jalvelio.messages.eventlog",
        "com.jalvelio.network",
        "com.jalvelio.orarman",
        "com.jalvelio.service",
        "com.jalvelio.settings",
        "com.jalvelio.shared.settings",
        "com.jalvelio.vss.win32",
        "com.talrotro.disk",
        "com.talrotro.locations",
        "com.talrotro.mount",
        "com.talrotro.network.uwp",
        "com.talrotro.volsnaps"
})
public class ServiceApp implements WebMvcConfigurer {

    private static final Logger LOGGER = LoggerFactory.getLogger(ServiceApp.class);

    // An alias of ConfigPath.DIRECTORY_PROPERTY, the property that configPath reads through
    // ConfigPath.fromSystemProperty.
    public static final String CONFIG_DIR_PROPERTY = ConfigPath.DIRECTORY_PROPERTY;
    // Read by start through Integer.getInteger; unset or not a number gives 0, so Jetty picks a
    // free port.
    public static final String PORT_PROPERTY = "com.jalvelio.service.port";

    // Binding to loopback keeps the service off other machines' reach; the same host goes into the
    // address file.
    private static final String HOST = "127.0.0.1";
    private static final String WEB_SERVER_ADDRESS_FILE = "webserver.json";

    public static void main(String[] args) throws Exception {
        Running service = start();
        // The hook runs when the JVM shuts down, for example on Ctrl+C; a failure there is only
        // logged because the shutdown goes on regardless.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                service.close();
            } catch (Exception e) {
                LOGGER.warn("Failed to stop the service", e);
            }
        }));
        // Blocks the main thread until the server stops.
        service.join();
    }

    /**
     * Starts the service on the port of the system property com.jalvelio.service.port (0: any free
     * port) and writes its address to webserver.json.
     */
    public static Running start() throws Exception {
        AnnotationConfigWebApplicationContext context = new AnnotationConfigWebApplicationContext();
        context.register(ServiceApp.class);
        // The DispatcherServlet refreshes the registered context when it initializes; nothing
        // refreshes it before that.
        ServletHolder dispatcher = new ServletHolder(new DispatcherServlet(context));
        // Refreshes the context while the server starts rather than on the first call.
        dispatcher.setInitOrder(0);
        ServletContextHandler handler = new ServletContextHandler();
        handler.addServlet(dispatcher, "/");
        // With port 0 the OS picks a free port; getPort reads the real one after start.
        Server server = new Server(new InetSocketAddress(HOST, Integer.getInteger(PORT_PROPERTY, 0)));
        server.setHandler(handler);
        // Built before start so that the catch block can close whatever did start.
        Running service = new Running(server, context);
        try {
            server.start();
            // The bean is looked up only after server.start, because the context is refreshed
            // during start (init order 0) and getPort is only meaningful once the connector is
            // bound.
            context.getBean(WebServerAddressPersistence.class)
                    .write(new WebServerAddress(HOST, service.getPort()));
        } catch (Exception e) {
            // Stops the server and closes the context on failure, so no half-started service
            // lingers, then rethrows.
            service.close();
            throw e;
        }
        LOGGER.info("Service listening on http://{}:{}/", HOST, service.getPort());
        return service;
    }

    /**
     * A started service.
     */
    public static final class Running implements AutoCloseable {

        private final Server server;
        private final AnnotationConfigWebApplicationContext context;

        private Running(Server server, AnnotationConfigWebApplicationContext context) {
            this.server = server;
            this.context = context;
        }

        public int getPort() {
            // The server was built from one address, so it has a single ServerConnector; its local
            // port is the bound one, never the requested 0.
            return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
        }

        /**
         * A bean of the service's context.
         */
        public <T> T getBean(Class<T> type) {
            return context.getBean(type);
        }

        public void join() throws InterruptedException {
            server.join();
        }

        /**
         * Stops the web server, then closes the context.
         */
        @Override
        public void close() throws Exception {
            try {
                // The finally block closes the context even if stopping Jetty throws.
                server.stop();
            } finally {
                context.close();
            }
        }
    }

    @Override
    public void configureMessageConverters(List<HttpMessageConverter<?>> converters) {
        // Adding a converter here means Spring registers none of its default converters, so every
        // body goes through this JSON converter; objectMapper() returns the context's own mapper
        // bean.
        converters.add(new MappingJackson2HttpMessageConverter(objectMapper()));
    }

    /**
     * The directory of the system property com.jalvelio.config.dir, else .jalvelio in the user's
     * home; created when missing.
     */
    @Bean
    ConfigPath configPath(FileService fileService) throws IOException {
        // Resolved once; the directory is created before any bean writes into it.
        Path dir = ConfigPath.fromSystemProperty();
        fileService.createDirectories(dir);
        // The lambda returns the same captured path on every call, even if the system property
        // changes later.
        return () -> dir;
    }

    @Bean
    FileService fileService() {
        return FileService.INSTANCE;
    }

    @Bean
    StringResource stringResource() {
        return new StringResource();
    }

    @Bean
    ObjectMapper objectMapper() {
        // One mapper serves HTTP bodies and the address file alike.
        return new ObjectMapperFactory().createMapper();
    }

    @Bean
    TreePathStyle treePathStyle() {
        // Chosen once at startup from the running OS; treePathFactory takes its case sensitivity
        // from it.
        return Platform.isWindows() ? TreePathStyle.WINDOWS : TreePathStyle.UNIX;
    }

    @Bean
    TreePathFactory treePathFactory(TreePathStyle treePathStyle) {
        return new TreePathFactory(treePathStyle.isCaseSensitive());
    }

    /**
     * The version comes from version.properties, which the build fills in.
     */
    @Bean
    ApplicationInfo applicationInfo() {
        return ApplicationInfo.read();
    }

    @Bean
    MetaDataUtils metaDataUtils(FileService fileService, StringResource strRes, ConfigPath configPath) {
        return new MetaDataUtils(fileService, strRes, configPath);
    }

    @Bean
    WebServerAddressPersistence webServerAddressPersistence(ObjectMapper objectMapper, FileService fileService, ConfigPath configPath) {
        // The supplier resolves webserver.json against the config directory each time it is asked.
        return new WebServerAddressPersistence(objectMapper, fileService, () -> configPath.resolve(WEB_SERVER_ADDRESS_FILE));
    }
}
