/*
 * Sets up the native pieces a VSS backup needs: COM initialization for the calling thread, COM
 * security, and a wrapped backup components object. createVssBackupComponents reads a creation
 * timeout from the registry, asks the VSS API for a native handle and wraps it. Whether snapshots
 * persist is taken from the persistent service's writer-enabled context. COM has to be initialized
 * on a thread before other COM calls on it, and the returned ComResource undoes that
 * initialization when closed.
 */
package com.jalvelio.vss.win32;

import com.jalvelio.common.StringResource;
import com.jalvelio.common.issue.Issue;
import com.jalvelio.common.issue.IssueHandler;
import com.jalvelio.common.thread.ThreadControl;
import com.jalvelio.registry.win32.WindowsRegistryRoot;
import com.jalvelio.registry.win32.WindowsRegistryService;
import com.sun.jna.platform.win32.W32Errors;
import com.sun.jna.platform.win32.WinError;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class Win32VssUtilityFunctions {

    /**
     * Narrows close to throw no checked exception, so try-with-resources needs no catch clause for
     * Exception.
     */
    interface ComResource extends AutoCloseable {

        // No checked exceptions
        @Override
        void close();

    }

    private static final Logger LOGGER = LoggerFactory.getLogger(Win32VssUtilityFunctions.class);

    private final StringResource strRes;
    private final Win32Services win32;
    private final VssApi vssApi;
    private final ThreadControl threadControl;
    private final VssPersistentService persistentService;

    private final WindowsRegistryService windowsRegistryService;

    Win32VssUtilityFunctions(
        StringResource strRes, Win32Services win32, VssApi vssApi, ThreadControl threadControl,
        VssPersistentService persistentService
    ) {
        this.strRes = strRes;
        this.win32 = win32;
        this.vssApi = vssApi;
        this.threadControl = threadControl;
        this.persistentService = persistentService;

        windowsRegistryService = new WindowsRegistryService();
    }

    Win32VssBackupComponents createVssBackupComponents(IssueHandler issueHandler) {
        // Read first; a registry problem yields the default value and a reported issue, not an
        // exception.
        final int timeout = getCreateVssTimeout(issueHandler);

        final AtomicLong backup = new AtomicLong();
        final int hr = vssApi.createVssBackupComponents(backup);
        if (W32Errors.FAILED(hr)) {
            throw VssErrors.resolveVSS(strRes, strRes.getString("vssapi.createvssbackupcomponents"), hr);
        }

        final VssObjectPropertiesFactory objectPropertiesFactory = new VssObjectPropertiesFactory(strRes);
        final VssBackupComponents bc = new VssBackupComponents(
            strRes, win32, objectPropertiesFactory, backup.get(), timeout
        );

        // True only when the PERSISTENT attribute is set in the writer-enabled context.
        final boolean snapshotsPersist = persistentService.getWriterEnabledContext()
            .isSet(VssVolumeSnapshotAttributes.PERSISTENT);

        return new Win32VssBackupComponents(strRes, win32, bc, snapshotsPersist);
    }

    /**
     * Returns milliseconds: 1,200,000 (20 minutes) when the value is absent or reading fails,
     * otherwise double the stored value, so a stored 600000 gives 1200000.
     */
    int getCreateVssTimeout(IssueHandler issueHandler) {
        try {
            final String key = "Software\\Microsoft\\Windows NT\\CurrentVersion\\SPP";
            final String valueName = "CreateTimeout";

            if (!windowsRegistryService.valueExists(WindowsRegistryRoot.HKLM, key, valueName)) {
                return 20 * 60 * 1000;
            }

            // Use twice the configured CreateTimeout value
            return 2 * windowsRegistryService.getIntValue(WindowsRegistryRoot.HKLM, key, valueName);
        }
        catch (final Exception ex) {
            final int defaultValue = 20 * 60 * 1000;
            final Duration duration = Duration.ofMillis(defaultValue);
            // With the 1,200,000 ms default, 1200 seconds exceeds 60, so the text is 20 followed
            // by the minutes word.
            final String time = duration.getSeconds() > 60
                ? String.format("%s " + strRes.getString("time.minutes"), duration.toMinutes())
                : String.format("%s " + strRes.getString("time.seconds"), duration.getSeconds());

            final String messageKey = "could.not.get.timeout.setting.value.using.default.0";
            LOGGER.error(strRes.format(messageKey, time), ex);

            issueHandler.handle(Issue.error(messageKey, time));
            return defaultValue;
        }
    }

    public ComResource createInitializedCom() {
        final int hr = win32.CoInitialize();

        if (W32Errors.FAILED(hr)) {
            // COM already runs on this thread in another concurrency mode, so the thread can still
            // use COM. This call did not succeed, so it must not be balanced by CoUninitialize,
            // and a no-op resource is returned.
            if (hr == WinError.RPC_E_CHANGED_MODE) {
                LOGGER.debug(VssErrors.format(
                    strRes, strRes.getString("ole32.coinitialize"), VssErrors.reason(strRes, hr), hr
                ));

                return () -> { };
            }

            throw VssErrors.resolveCOM(strRes, strRes.getString("ole32.coinitialize"), hr);
        }

        // Any non-failing result, including S_FALSE for an already-initialized thread, needs
        // exactly one CoUninitialize; the flag keeps repeated close calls from uninitializing more
        // than once.
        return new ComResource() {

            boolean closed = false;

            @Override
            public void close() {
                if (!closed) {
                    win32.CoUninitialize();
                    closed = true;
                }
            }

        };
    }

    void initializeComSecurity() {
        final int hr = win32.CoInitializeSecurity();

        if (W32Errors.FAILED(hr)) {
            // COM security can be set only once per process; a call made after it was set returns
            // this code, which is treated as success.
            if (hr == WinError.RPC_E_TOO_LATE) {
                LOGGER.debug("COM security already initialized");
            }
            else {
                throw VssErrors.resolveCOM(strRes, strRes.getString("ole32.coinitializesecurity"), hr);
            }
        }
    }

}
