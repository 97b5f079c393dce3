/*
 * Keeps the remote-access tunnel's shared context in step with the account and the settings, and
 * starts or stops one worker thread to match. On each account or settings change, update reads the
 * server addresses, credentials, licence, password check, disabled flag, proxy presence and local
 * web server address into the context. It then stops a worker that should no longer run or that
 * the context marks for restart, and starts one when none is running. The worker fields are read
 * and written only under the service's monitor, and stop also runs when the bean is destroyed.
 */
package com.jalvelio.network;

import com.jalvelio.cloud.ClientUserAgent;
import com.jalvelio.cloud.StoragePlatform;
import com.jalvelio.cloud.backuppayload.ProxySupplier;
import com.jalvelio.cloud.backuppayload.oio.HostAddress;
import com.jalvelio.common.AccountChangedEvent;
import com.jalvelio.common.AccountLicencesFactory;
import com.jalvelio.common.SettingsChangedEvent;
import com.jalvelio.common.StringResource;
import com.jalvelio.common.feature.FeatureType;
import com.jalvelio.common.thread.ThreadControl;
import com.jalvelio.common.tunnel.TunnelConnectionRegistry;
import com.jalvelio.service.account.AccountService;
import com.jalvelio.settings.SettingStore;
import com.jalvelio.settings.StringSetting;
import com.jalvelio.shared.app.ApplicationInfo;
import com.jalvelio.shared.web.WebServerAddressPersistence;
import com.google.common.base.Strings;

import java.io.IOException;
import java.net.URI;
import java.security.SecureRandom;
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

/**
 * Owns the remote-access tunnel: keeps its {@link PlatformTunnelContext} up to date from the
 * account, the settings and the local web server's address, and runs a
 * {@link PlatformTunnelWorker} while remote access is licensed, set up and not disabled. A
 * settings retrieval asked for by the storage server restarts the worker.
 */
@Component
public class PlatformTunnelService {

    private static final Logger LOGGER = LoggerFactory.getLogger(PlatformTunnelService.class);

    /**
     * The password remote requests must give; while it is empty, remote access is off.
     */
    static final StringSetting REMOTE_ACCESS_PASSWORD = new StringSetting("remote.access.password", "");

    /**
     * "true" when the storage platform turned remote access off for the account.
     */
    static final StringSetting REMOTE_ACCESS_DISABLED = new StringSetting("remote.access.disabled", "false");

    /**
     * The same context object is handed to every worker this service starts; update rewrites its
     * fields in place rather than replacing it.
     */
    private final PlatformTunnelContext context;
    private final StringResource strRes;
    private final AccountService accountService;
    private final TunnelConnectionRegistry.Registrar connectionRegistry;
    private final ProxySupplier proxySupplier;
    private final SettingStore settingStore;
    private final AccountLicencesFactory accountLicencesFactory;
    private final WebServerAddressPersistence webServerAddressPersistence;
    private final SecureRandom secureRandom = new SecureRandom();
    /**
     * One counter shared by every worker, so its value carries over when a worker is replaced.
     */
    private final AtomicLong ioTimestamp = new AtomicLong();

    /**
     * Worker and workerThread are set together and cleared together.
     */
    private PlatformTunnelWorker worker;
    private Thread workerThread;

    @Autowired
    PlatformTunnelService(ApplicationInfo applicationInfo, ClientUserAgent userAgent, StringResource strRes,
                          AccountService accountService, TunnelConnectionRegistry.Registrar connectionRegistry,
                          ProxySupplier proxySupplier, SettingStore settingStore,
                          AccountLicencesFactory accountLicencesFactory,
                          WebServerAddressPersistence webServerAddressPersistence) {
        this.context = new PlatformTunnelContext(applicationInfo.getLongClientVersion(), userAgent);
        this.strRes = strRes;
        this.accountService = accountService;
        this.connectionRegistry = connectionRegistry;
        this.proxySupplier = proxySupplier;
        this.settingStore = settingStore;
        this.accountLicencesFactory = accountLicencesFactory;
        this.webServerAddressPersistence = webServerAddressPersistence;
    }

    @EventListener({AccountChangedEvent.class, SettingsChangedEvent.class})
    public synchronized void update() {
        // Parsed first because the proxy check below needs its host and port; null when the
        // setting is empty or not a valid URI.
        URI storageServerURI = toURI(StoragePlatform.STORAGE_SERVER_ADDRESS.getValue(settingStore));
        context.setCredentials(accountService.getCredentials().orElse(null));
        // An empty account server address is stored as null.
        context.setAccountServerAddress(Strings.emptyToNull(StoragePlatform.ACCOUNT_SERVER_ADDRESS.getValue(settingStore)));
        context.setStorageServerURI(storageServerURI);
        // Licensed only when the account's licences contain the MOBILE_ACCESS feature id.
        context.setTunnelLicensed(accountLicencesFactory.getAccountLicences().contains(FeatureType.MOBILE_ACCESS.getId()));
        context.setRemoteAccessCheck(RemoteAccessCheck.forPassword(REMOTE_ACCESS_PASSWORD.getValue(settingStore)));
        // Any text other than "true", in any case, counts as not disabled; for example "yes"
        // leaves the tunnel allowed.
        context.setTunnelDisabledBySS(Boolean.parseBoolean(REMOTE_ACCESS_DISABLED.getValue(settingStore)));
        // The null test comes first, so an empty or invalid address means no proxy. URI.getPort
        // gives -1 when the address has no port, and that -1 is what the supplier receives.
        context.setProxyEnabled(storageServerURI != null
                && proxySupplier.getProxy(new HostAddress(storageServerURI.getHost()), storageServerURI.getPort()).isPresent());
        try {
            context.setLocalWebServerAddress(webServerAddressPersistence.read().orElse(null));
        } catch (IOException e) {
            LOGGER.warn("Cannot read the local web server's address", e);
            // A read failure is treated like no address, rather than keeping the previous one.
            context.setLocalWebServerAddress(null);
        }

        // All five conditions must hold for the tunnel to run.
        boolean shouldRun = context.isTunnelLicensed() && !context.isTunnelDisabled() && !context.isTunnelDisabledBySS()
                && context.isAccountConfigured() && context.isLocalWebServerRunning();
        // Stopping here leaves worker null, so a restart request stops and restarts the tunnel
        // within this one call.
        if (worker != null && (!shouldRun || context.isRestartRequired())) {
            stop();
        }
        if (shouldRun && worker == null) {
            LOGGER.info("Starting the remote access tunnel to {}", context.getStorageServerURI());
            // Cleared before the new worker is made, so a later update restarts it only if the
            // flag is set again.
            context.setRestartRequired(false);
            worker = new PlatformTunnelWorker(context, strRes, secureRandom, accountService, connectionRegistry,
                    ioTimestamp, proxySupplier);
            workerThread = ThreadControl.INSTANCE.newDaemonThread(worker, "remote-tunnel-worker");
            workerThread.start();
        }
    }

    synchronized boolean isRunning() {
        return worker != null;
    }

    @PreDestroy
    public synchronized void stop() {
        if (worker != null) {
            LOGGER.info("Stopping the remote access tunnel");
            // Asks the worker to stop, then interrupts its thread to end blocking waits; the
            // thread is not joined, so it may still be finishing when this returns.
            worker.stop();
            workerThread.interrupt();
            worker = null;
            workerThread = null;
        }
    }

    /**
     * An empty address gives null; a malformed one is logged and also gives null.
     */
    private static URI toURI(String address) {
        try {
            return address.isEmpty() ? null : new URI(address);
        } catch (java.net.URISyntaxException e) {
            LOGGER.warn("Invalid storage server address {}", address);
            return null;
        }
    }
}
