package com.jalvelio.network;

import com.jalvelio.cloud.backuppayload.ProxySupplier;
import com.jalvelio.common.StringResource;
import com.jalvelio.common.thread.ThreadControl;
import com.jalvelio.common.tunnel.TunnelConnectionRegistry;
import com.jalvelio.network.ssl.RemoteTunnelException;
import com.jalvelio.network.ssl.SSLProvider;
import com.jalvelio.network.ssl.SSLProviderFactory;
import com.jalvelio.service.account.AccountService;

import java.net.URI;
import java.net.URISyntaxException;
import java.security.SecureRandom;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlatformTunnelWorker implements Runnable {
  private static Logger LOGGER = LoggerFactory.getLogger(PlatformTunnelWorker.class);
  private static final long CONNECT_EXCEPTION_SUPPRESS_TIME_MS = 600_000;
  private static final String TUNNEL_URI_SYSTEM_PROPERTY = "com.talrotro.remoteTunnelURI";

  private final PlatformTunnelContext context;

  private final StringResource strRes;
  private final SecureRandom secureRandom;
  private final AccountService accountService;
  private final TunnelConnectionRegistry.Registrar connectionRegistry;
  private final AtomicLong ioTimestamp;
  private final ProxySupplier proxySupplier;
  private ThreadPoolExecutor executor;
  private AtomicBoolean busyRestart = new AtomicBoolean(false);
  private AtomicBoolean busyConnect = new AtomicBoolean(false);

  /**
   * Static, so the count is shared by every worker instance in the process.
   */
  private static final AtomicInteger readyConnections = new AtomicInteger(0);
  private static final AtomicInteger nextConnectionNumber = new AtomicInteger(0);

  PlatformTunnelWorker(PlatformTunnelContext context, StringResource strRes, SecureRandom secureRandom,
                       AccountService accountService, TunnelConnectionRegistry.Registrar connectionRegistry,
                       AtomicLong ioTimestamp, ProxySupplier proxySupplier) {
    this.context = context;
    this.strRes = strRes;
    this.secureRandom = secureRandom;
    this.accountService = accountService;
    this.connectionRegistry = connectionRegistry;
    this.ioTimestamp = ioTimestamp;
    this.proxySupplier = proxySupplier;
  }

  /**
   * Executes the worker, waiting for interruption
   */
  @Override
  public void run() {
    // The queue holds nothing, so each connection runs on its own thread; up to 10 run at once,
    // and a further execute beyond that is rejected by the default policy.
    executor =
        new ThreadPoolExecutor(
            1,
            10,
            5000,
            TimeUnit.MILLISECONDS,
            new SynchronousQueue<>(),
            r -> {
              Thread thread = ThreadControl.INSTANCE.newDaemonThread(r, "remote-tunnel-data-worker");
              thread.setPriority(Thread.NORM_PRIORITY);
              return thread;
            });
    createTunnelConnection();
    // The worker thread parks here until it is interrupted or the executor is shut down, waking
    // once a minute to check.
    while (!Thread.currentThread().isInterrupted() && !executor.isShutdown()) {
      try {
        Thread.sleep(60000);
      } catch (InterruptedException ignored) {
        break;
      }
    }
    LOGGER.debug("Closing");
    close(executor);
  }

  /**
   * Mark that a connection finished.
   */
  void decrementReadyConnections() {
    // Floors at zero so an unmatched decrement cannot drive the shared count negative.
    readyConnections.updateAndGet(n -> Math.max(n - 1, 0));
  }

  /**
   * Mark that a connection is ready.
   */
  void incrementReadyConnections() {
    readyConnections.incrementAndGet();
  }

  /**
   * Creates a tunnel connection, retrying until one has been started
   */
  void createTunnelConnection() {
    // Only one connect loop runs at a time per worker: busyConnect is checked and set in one step,
    // and a call made while it is set returns at once.
    boolean terminated = executor.isTerminated();
    boolean shutdown = executor.isShutdown();

    if (terminated || shutdown || !busyConnect.compareAndSet(false, true)) {
      String reason = terminated ? "terminated" : shutdown ? "shutdown" : "busy connecting";
      LOGGER.debug("Could not create tunnel connection '{}'", reason);
    } else {
      LOGGER.debug("Creating tunnel connection");
      try {
        boolean shouldReconnect = true;
        ExceptionSuppressor suppressor = new ExceptionSuppressor(CONNECT_EXCEPTION_SUPPRESS_TIME_MS);
        // Retries every 5 seconds until one processor has been handed to the executor, the account
        // is unconfigured or no URI exists, the executor stops, or the thread is interrupted.
        while (!executor.isTerminated() && !executor.isShutdown() && shouldReconnect
            && !Thread.currentThread().isInterrupted()) {
          try {
            // Stamped before each attempt so the shared I/O timestamp reflects connection activity
            // even while retries fail.
            ioTimestamp.set(System.currentTimeMillis());
            URI uri = getTunnelDestinationURI();
            if (null == uri || !context.isAccountConfigured()) {
              break;
            }
            SSLProviderFactory tunnelSSLProviderFactory = new SSLProviderFactory(
                uri.getHost(), uri.getPort(), context.getCredentials(), context.getUserAgent(), strRes, secureRandom, proxySupplier);
            int connectionNumber = nextConnectionNumber.getAndIncrement();
            SSLProvider sslProvider = tunnelSSLProviderFactory.create(connectionNumber);
            // A successful connect clears the suppressor so a later failure is logged in full
            // again.
            suppressor.reset();
            // Drops cancelled tasks so they do not take up pool slots before the new processor is
            // queued.
            executor.purge();
            executor.execute(new ThreadNameCustomiser(new PlatformTunnelDataProcessor(connectionNumber,
                sslProvider, context, this, connectionRegistry, ioTimestamp), threadName -> threadName + "-" + connectionNumber));
            shouldReconnect = false;
          } catch (RemoteTunnelException ex) {
            // Repeats of the same failure within ten minutes are counted and reported together
            // with the count rather than logged each time.
            suppressor.handleOrSuppress(ex, (cause, count) -> {
              String repeat = count > 1 ? " (repeated " + count + " times)" : "";
              if (LOGGER.isDebugEnabled()) {
                LOGGER.error(ex.getMessage() + repeat, cause);
              } else {
                LOGGER.error(ExceptionSuppressor.chainMessage(cause) + repeat);
              }
            });
            waitBeforeConnect();
          }
        }
      } finally {
        busyConnect.set(false);
      }
    }
  }


  /**
   * Gets the tunnel destination URI, preferring the system property override.
   * @return URI
   */
  private URI getTunnelDestinationURI() {
    URI uri = null;
    try {
      // A malformed override is ignored and the storage server URI from the context is used
      // instead.
      String override = System.getProperty(TUNNEL_URI_SYSTEM_PROPERTY);
      if (null != override) {
        uri = new URI(override);
      }
    } catch (URISyntaxException ignored) {
      // Invalid override; fall back to the storage server URI.
    }
    if (null == uri) {
      uri = context.getStorageServerURI();
    }
    return uri;
  }

  /**
   * Sleep for a fixed amount of time before connecting
   */
  private void waitBeforeConnect() {
    try {
      Thread.sleep(5000);
    } catch (InterruptedException e) {
      LOGGER.debug("Remote tunnel thread interrupted");
      Thread.currentThread().interrupt();
    }
  }

  /**
   * Restarts tunnel
   */
  void restart() {
    int readyConnections = PlatformTunnelWorker.readyConnections.get();
    // A restart is skipped while any connection, from any worker, is still ready.
    if (readyConnections < 1) {
      // The check and set are one step, so of two threads arriving together only one passes.
      if (busyRestart.compareAndSet(false, true)) {
        try {
          LOGGER.debug("Restarting remote tunnel");
          waitBeforeConnect();
          createTunnelConnection();
        } finally {
          busyRestart.set(false);
        }
      }
    } else {
      LOGGER.debug("Could not restart due to ready connections being available '{}'", readyConnections);
    }
  }

  public void stop() {
    close(executor);
  }

  /**
   * Shuts down the given executor, if any
   */
  public static void close(ExecutorService executor) {
    if (executor != null) {
      executor.shutdownNow();
    }
  }

  /**
   * Flags that a restart is required and requests the account settings
   */
  synchronized void queueRetrieveSettings() {
    context.setRestartRequired(true);
    accountService.retrieveSettings();
  }
}
