/*
 * Keeps the account's licences, and the settings the account server sets on the client, in step
 * with that server. A retrieval reads the credentials and server address from the setting store
 * and builds one request factory for the main server and one for each non-blank slave address. It
 * hands these factories to the request manager, with a retry manager and a check that accepts only
 * 200 answers. The parsed answer goes through apply, which writes the changed settings, replaces
 * the remembered account and licences, and posts events. The HTTP client is started in the
 * constructor and stopped in close, after the executor is shut down.
 */
package com.jalvelio.service.account;

import com.jalvelio.cloud.AccountCredentials;
import com.jalvelio.cloud.ClientUserAgent;
import com.jalvelio.cloud.RequestManager;
import com.jalvelio.cloud.RetryManager;
import com.jalvelio.cloud.RetryStatus;
import com.jalvelio.cloud.RetryTracker;
import com.jalvelio.cloud.SingleServerRequestFactory;
import com.jalvelio.cloud.SlaveAccountUrlProvider;
import com.jalvelio.cloud.StoragePlatform;
import com.jalvelio.cloud.StoragePlatformException;
import com.jalvelio.common.AccountChangedEvent;
import com.jalvelio.common.AccountLicencesFactory;
import com.jalvelio.common.SettingsChangedEvent;
import com.jalvelio.common.StringResource;
import com.jalvelio.common.UnauthorizedSettingsRetrieveEvent;
import com.jalvelio.common.thread.ThreadControl;
import com.jalvelio.dto.account.Account.Licence;
import com.jalvelio.settings.SettingStore;
import com.jalvelio.settings.StringSetting;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.microsoft.applicationinsights.TelemetryClient;
import com.talrotro.telemetry.TelemetrySession;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.annotation.PreDestroy;

import org.eclipse.jetty.client.HttpClient;
import org.eclipse.jetty.client.api.ContentResponse;
import org.eclipse.jetty.client.api.Request;
import org.eclipse.jetty.http.HttpHeader;
import org.eclipse.jetty.http.HttpStatus;
import org.eclipse.jetty.util.thread.QueuedThreadPool;
import org.eclipse.jetty.util.thread.ScheduledExecutorScheduler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Service;

/**
 * The service's account: its credentials are settings; its licences and the settings the account
 * server sets on the client come from the account server (GET /api/client/settings, Basic
 * authorization with the account id and encryption key), with the slave account servers as
 * fallbacks. Retrievals run one at a time on the service's own thread, at start and on request.
 */
@Service
public class AccountService implements AccountLicencesFactory {

    private static final Logger LOGGER = LoggerFactory.getLogger(AccountService.class);

    /**
     * Empty defaults make getCredentials treat an unset id or key as no account, so retrieve then
     * does nothing.
     */
    static final StringSetting ACCOUNT_ID = new StringSetting("account.id", "");
    static final StringSetting ENCRYPTION_KEY = new StringSetting("account.encryption.key", "");

    private static final String SETTINGS_PATH = "/api/client/settings";
    /**
     * RETRIES and RETRY_DELAY_MILLIS configure the RetryTracker and RetryManager that each
     * retrieval builds anew.
     */
    private static final int RETRIES = 3;
    private static final long RETRY_DELAY_MILLIS = 5000;
    /**
     * Timeout of each single request, set in SettingsRequestFactory.create.
     */
    private static final long REQUEST_TIMEOUT_MILLIS = 30000;

    private final SettingStore settingStore;
    private final RequestManager requestManager;
    private final SlaveAccountUrlProvider slaveAccountUrlProvider;
    private final ApplicationEventPublisher eventPublisher;
    private final ClientUserAgent userAgent;
    private final ObjectMapper objectMapper;
    private final StringResource strRes;

    /**
     * One client is shared by all request factories; it is configured and started in the
     * constructor.
     */
    private final HttpClient httpClient = new HttpClient();
    private final TelemetryClient telemetryClient = new TelemetryClient();
    /**
     * One status object is passed to the RetryManager of every retrieval, so it lives across
     * retrievals.
     */
    private final RetryStatus retryStatus = new RetryStatus();
    /**
     * A single thread runs queued retrievals in order. Because retrieve is also synchronized, a
     * direct call from another thread waits for a running retrieval.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(
            r -> ThreadControl.INSTANCE.newDaemonThread(r, "account-settings-retrieve"));

    // The account of the last successful retrieval.
    private String accountId;
    /**
     * These three fields are written only in apply and are compared there with the next
     * retrieval's values.
     */
    private String encryptionKey;
    private String accountServerAddress;
    /**
     * Volatile because getAccountLicences reads it from other threads, such as the controller's
     * request threads, while apply replaces it on the executor thread.
     */
    private volatile Set<Integer> licences = Collections.emptySet();

    @Autowired
    public AccountService(SettingStore settingStore, RequestManager requestManager,
                          SlaveAccountUrlProvider slaveAccountUrlProvider, ApplicationEventPublisher eventPublisher,
                          ClientUserAgent userAgent, ObjectMapper objectMapper, StringResource strRes) throws Exception {
        this.settingStore = settingStore;
        this.requestManager = requestManager;
        this.slaveAccountUrlProvider = slaveAccountUrlProvider;
        this.eventPublisher = eventPublisher;
        this.userAgent = userAgent;
        this.objectMapper = objectMapper;
        this.strRes = strRes;
        // Daemon pool and scheduler threads, named for thread dumps. Starting the client here
        // makes a start failure fail the bean's construction, hence throws Exception.
        QueuedThreadPool threadPool = new QueuedThreadPool();
        threadPool.setName("account-http-client");
        threadPool.setDaemon(true);
        httpClient.setExecutor(threadPool);
        httpClient.setScheduler(new ScheduledExecutorScheduler("account-http-client-scheduler", true));
        httpClient.start();
    }

    /**
     * The licences of the last retrieved account; none before the first retrieval.
     */
    @Override
    public Set<Integer> getAccountLicences() {
        // The set is unmodifiable; apply replaces it instead of changing it, so a caller's set
        // never changes under it.
        return licences;
    }

    /**
     * The account's credentials from the settings; empty while no account (or no valid id) is set.
     */
    public Optional<AccountCredentials> getCredentials() {
        String id = ACCOUNT_ID.getValue(settingStore);
        String key = ENCRYPTION_KEY.getValue(settingStore);
        // Either part missing means no account: retrieve skips, and the controller answers 404.
        if (id.isEmpty() || key.isEmpty()) {
            return Optional.empty();
        }
        try {
            // An id such as "abc" is not a UUID: fromString throws, a warning is logged and the
            // result is empty, the same as no account.
            return Optional.of(new AccountCredentials(UUID.fromString(id), key));
        } catch (IllegalArgumentException e) {
            LOGGER.warn(strRes.format("account.invalid.id.0", id));
            return Optional.empty();
        }
    }

    /**
     * Each refresh event queues one more retrieval; a context refreshed twice retrieves twice.
     */
    @EventListener(ContextRefreshedEvent.class)
    public void retrieveAtStart() {
        retrieveSettings();
    }

    /**
     * Queues a retrieval of the account's settings.
     */
    public void retrieveSettings() {
        // Returns at once; failures are only logged on the executor thread. After close, the
        // shut-down executor rejects the task with RejectedExecutionException.
        executor.execute(this::retrieve);
    }

    /**
     * Retrieves the account's settings: stores the settings the server sets, takes its licences,
     * posts AccountChangedEvent when the account or its licences changed and SettingsChangedEvent
     * after every retrieval. A 401 answer posts UnauthorizedSettingsRetrieveEvent.
     */
    synchronized void retrieve() {
        Optional<AccountCredentials> credentials = getCredentials();
        String server = StoragePlatform.ACCOUNT_SERVER_ADDRESS.getValue(settingStore);
        if (credentials.isEmpty() || server.isEmpty()) {
            LOGGER.debug("No account to retrieve the settings of");
            return;
        }
        // The main server comes first, then the slaves in the provider's order; entries are
        // trimmed, and one made only of spaces is dropped.
        List<SingleServerRequestFactory> servers = new ArrayList<>();
        servers.add(new SettingsRequestFactory(server, credentials.get()));
        for (String slave : slaveAccountUrlProvider.get(settingStore)) {
            if (!slave.trim().isEmpty()) {
                servers.add(new SettingsRequestFactory(slave.trim(), credentials.get()));
            }
        }
        try {
            // The lambda throws InterruptedException once this thread is interrupted, as
            // shutdownNow in close does. Each retrieval gets a telemetry session with a fresh
            // random id.
            ContentResponse response = requestManager.sendRequestWithRetries(
                    () -> servers,
                    r -> r.getStatus() == HttpStatus.OK_200,
                    new RetryManager(new RetryTracker(RETRIES), retryStatus, RETRY_DELAY_MILLIS),
                    () -> {
                        if (Thread.currentThread().isInterrupted()) {
                            throw new InterruptedException();
                        }
                    },
                    new TelemetrySession(telemetryClient, UUID.randomUUID().toString(), null));
            // Jackson parse errors are IOExceptions, as are store write errors in apply; both end
            // in the IOException branch. Settings written before such a failure stay, and licences
            // and events are left as they were.
            apply(credentials.get(), server, objectMapper.readValue(response.getContent(), AccountSettings.class));
        } catch (StoragePlatformException e) {
            LOGGER.warn(strRes.format("account.settings.retrieve.failed.0", e.getMessage()));
            // Only a 401 posts the event; every other failure is just logged.
            if (e.getHttpStatus() == HttpStatus.UNAUTHORIZED_401) {
                eventPublisher.publishEvent(new UnauthorizedSettingsRetrieveEvent());
            }
        } catch (IOException e) {
            LOGGER.warn(strRes.format("account.settings.retrieve.failed.0", e.getMessage()));
        }
    }

    private void apply(AccountCredentials credentials, String server, AccountSettings accountSettings) throws IOException {
        // Only differing values are written, because each setString rewrites the whole settings
        // file. Keys the server no longer sends stay in the store.
        for (Map.Entry<String, String> setting : accountSettings.getSettings().entrySet()) {
            if (!setting.getValue().equals(settingStore.getString(setting.getKey()).orElse(null))) {
                settingStore.setString(setting.getKey(), setting.getValue());
            }
        }
        String newAccountId = credentials.getAccountId().toString();
        String newEncryptionKey = credentials.getEncryptionKey();
        // Duplicate licence ids collapse and order is lost; the controller sorts them again.
        Set<Integer> newLicences = accountSettings.getLicences().stream()
                .map(Licence::getId)
                .collect(Collectors.toUnmodifiableSet());
        // On the first retrieval the three fields are null, so the event always fires, with null
        // old values and no licences.
        if (!Objects.equals(accountId, newAccountId) || !Objects.equals(encryptionKey, newEncryptionKey)
                || !Objects.equals(accountServerAddress, server) || !licences.equals(newLicences)) {
            // Built before the fields are overwritten, so it carries both the old and the new
            // values.
            AccountChangedEvent changed = new AccountChangedEvent(
                    accountId, encryptionKey, accountServerAddress, licences, Optional.empty(),
                    newAccountId, newEncryptionKey, server, newLicences, Optional.empty());
            accountId = newAccountId;
            encryptionKey = newEncryptionKey;
            accountServerAddress = server;
            licences = newLicences;
            eventPublisher.publishEvent(changed);
        }
        // Posted after every successful retrieval, even when nothing changed.
        eventPublisher.publishEvent(new SettingsChangedEvent(settingStore));
    }

    @PreDestroy
    public void close() throws Exception {
        // Drops queued retrievals and interrupts a running one before the client stops, so no
        // queued retrieval starts against a stopped client.
        executor.shutdownNow();
        httpClient.stop();
    }

    /**
     * Each call of create builds a fresh request for this one server.
     */
    private class SettingsRequestFactory implements SingleServerRequestFactory {
        private final String server;
        private final AccountCredentials credentials;

        SettingsRequestFactory(String server, AccountCredentials credentials) {
            this.server = server;
            this.credentials = credentials;
        }

        @Override
        public Request create() {
            // The header value is "Basic " followed by the Base64 of "<account uuid>:<key>" in
            // UTF-8.
            String auth = credentials.getAccountId() + ":" + credentials.getEncryptionKey();
            // SETTINGS_PATH is absolute, so resolve replaces any path in the server address and
            // keeps its scheme, host and port.
            return httpClient.newRequest(URI.create(server).resolve(SETTINGS_PATH))
                    .agent(userAgent.getAgent())
                    .timeout(REQUEST_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
                    .headers(headers -> headers.put(HttpHeader.AUTHORIZATION,
                            "Basic " + Base64.getEncoder().encodeToString(auth.getBytes(StandardCharsets.UTF_8))));
        }

        @Override
        public String getContextErrorKey() {
            // Message key with the server address as its one argument, naming the server a failure
            // came from.
            return "account.settings.retrieve.from.0";
        }

        @Override
        public String[] getContextErrorArguments() {
            return new String[] {server};
        }
    }
}
