package com.jalvelio.service.account;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalvelio.cloud.StoragePlatform;
import com.jalvelio.common.AccountChangedEvent;
import com.jalvelio.common.SettingsChangedEvent;
import com.jalvelio.common.UnauthorizedSettingsRetrieveEvent;
import com.jalvelio.settings.SettingStore;
import com.jalvelio.standin.StoragePlatformStandIn;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

class AccountServiceTest {

    /**
     * A fresh random id for each run; the same id goes into data.json and into the settings.
     */
    private static final String ACCOUNT = UUID.randomUUID().toString();

    @TempDir
    static Path dir;
    /**
     * Collects the payloads the context posts; the copy-on-write list lets the test thread stream
     * it while the context's threads add to it.
     */
    private static final List<Object> events = new CopyOnWriteArrayList<>();
    private static StoragePlatformStandIn standIn;
    private static AnnotationConfigApplicationContext context;
    private static AccountService accountService;
    private static SettingStore settings;

    /**
     * The account server of the settings is down; the stand-in is its slave. The service
     * retrieves the settings once at start.
     */
    @BeforeAll
    static void start() throws Exception {
        AccountTestContext.writeAccount(dir.resolve("data.json"), ACCOUNT, "key-1", "secret");
        standIn = new StoragePlatformStandIn(dir.resolve("data.json"), 0, 0, 0);
        context = AccountTestContext.prepare(dir, Map.of(
                "account.id", ACCOUNT,
                "account.encryption.key", "key-1",
                "storage.platform.account.server.address", "http://127.0.0.1:" + AccountTestContext.closedPort(),
                "storage.platform.slave.account.server.address", standIn.getAccountServerAddress()), events);
        context.refresh();
        accountService = context.getBean(AccountService.class);
        settings = context.getBean(SettingStore.class);
        // Waits up to 10 s for the start-up retrieval, so its requests do not mix with the counts
        // the tests take.
        AccountTestContext.await(() -> events.stream().anyMatch(SettingsChangedEvent.class::isInstance));
    }

    @AfterAll
    static void stop() {
        context.close();
        standIn.close();
    }

    @Test
    void settingsAreRetrievedFromTheSlaveServerWithARetryAfter503() throws Exception {
        AccountTestContext.writeAccount(dir.resolve("data.json"), ACCOUNT, "key-1", "changed");
        events.clear();
        // The count is cumulative over start and the other tests, so only the difference from this
        // baseline is checked.
        int requests = standIn.getSettingsRequests();
        standIn.throttle(503, 1, 0);

        accountService.retrieve();

        // Two requests: the 503 and the retry that succeeded.
        assertEquals(requests + 2, standIn.getSettingsRequests());
        assertEquals("changed", settings.getString("remote.access.password").orElse(null));
        assertEquals(standIn.getStorageServerAddress(), StoragePlatform.STORAGE_SERVER_ADDRESS.getValue(settings));
        assertTrue(events.stream().anyMatch(SettingsChangedEvent.class::isInstance));
        // The account id is unchanged, so no AccountChangedEvent is posted.
        assertFalse(events.stream().anyMatch(AccountChangedEvent.class::isInstance));
    }

    @Test
    void onlyThrottlingStatusesAreRetriedAndOnlyWithinTheBudget() {
        int requests = standIn.getSettingsRequests();
        // Four 429 answers use up the retry budget: the service makes four requests, stops, and
        // stores no settings.
        standIn.throttle(429, 4, 0);
        events.clear();
        accountService.retrieve();
        assertEquals(requests + 4, standIn.getSettingsRequests());
        assertFalse(events.stream().anyMatch(SettingsChangedEvent.class::isInstance));

        // 500 is not retried: one request and no settings.
        standIn.throttle(500, 1, 0);
        accountService.retrieve();
        assertEquals(requests + 5, standIn.getSettingsRequests());
        assertFalse(events.stream().anyMatch(SettingsChangedEvent.class::isInstance));

        // 423 is retried: two requests, and the second one succeeds; events were last cleared
        // before the 429 step, so this is the first SettingsChangedEvent since then.
        standIn.throttle(423, 1, 0);
        accountService.retrieve();
        assertEquals(requests + 7, standIn.getSettingsRequests());
        assertTrue(events.stream().anyMatch(SettingsChangedEvent.class::isInstance));
    }

    @Test
    void aRefusedAccountPostsUnauthorized() throws Exception {
        events.clear();
        settings.setString("account.encryption.key", "wrong");
        try {
            accountService.retrieve();
        } finally {
            // Restored in finally, so the shared context keeps working for the other tests even if
            // retrieve throws.
            settings.setString("account.encryption.key", "key-1");
        }

        // A refusal posts UnauthorizedSettingsRetrieveEvent and changes no settings.
        assertTrue(events.stream().anyMatch(UnauthorizedSettingsRetrieveEvent.class::isInstance));
        assertFalse(events.stream().anyMatch(SettingsChangedEvent.class::isInstance));
    }
}
