package com.jalvelio.service;

import com.sun.jna.Platform;
import com.sun.jna.platform.win32.W32Service;
import com.sun.jna.platform.win32.W32ServiceManager;
import com.sun.jna.platform.win32.Win32Exception;
import com.sun.jna.platform.win32.Winsvc;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Whether a Microsoft Exchange server runs on the service's machine.
 */
@RestController
public class ExchangeController {

    // The Exchange Information Store, the service that holds the mailbox databases.
    private static final String EXCHANGE_SERVICE = "MSExchangeIS";

    /**
     * Exchange runs only on Windows; there it runs when its Information Store service is running.
     */
    @GetMapping("exchange/running")
    public Boolean isRunning() {
        // The service manager calls the Windows service API, so other platforms answer false
        // before touching it.
        if (!Platform.isWindows()) {
            return false;
        }
        W32ServiceManager manager = new W32ServiceManager();
        // The connect right is enough to open one service for a status query.
        manager.open(Winsvc.SC_MANAGER_CONNECT);
        try {
            W32Service service = manager.openService(EXCHANGE_SERVICE, Winsvc.SERVICE_QUERY_STATUS);
            try {
                // Only the running state counts; starting, stopping and paused all answer false.
                return service.queryStatus().dwCurrentState == Winsvc.SERVICE_RUNNING;
            } finally {
                service.close();
            }
        } catch (Win32Exception e) {
            // Not installed, or its state cannot be read.
            return false;
        } finally {
            manager.close();
        }
    }
}
