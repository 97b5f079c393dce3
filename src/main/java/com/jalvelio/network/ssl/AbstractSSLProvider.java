/*
 * Runs one TLS connection through an SSLEngine over a selectable socket channel, moving bytes
 * between four buffers: plaintext queued by sendAsync in clientWrap is encrypted into serverWrap
 * and handed to onOutput, and ciphertext queued by notify in clientUnwrap is decrypted into
 * serverUnwrap and handed to onInput. All engine work happens in run, on a single I/O thread,
 * which steps the handshake and data transfer until no step can make progress. Delegated engine
 * tasks run on a second thread and then requeue run. Subclasses supply the callbacks for output,
 * decrypted input, failure, handshake completion and engine closure, and start queues the first
 * run. close sends the close message when it can, then stops both threads and closes the channel
 * and selector.
 */
package com.jalvelio.network.ssl;

import com.jalvelio.common.StringResource;
import com.jalvelio.common.thread.ThreadControl;

import java.io.Closeable;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractSSLProvider implements AutoCloseable {
  private static Logger LOGGER = LoggerFactory.getLogger(AbstractSSLProvider.class);

  private final SSLEngine engine;
  private final ExecutorService ioWorker;
  private final ExecutorService taskWorkers;
  private final int connectionNumber;
  private final SelectionKey key;

  /**
   * clientWrap and clientUnwrap stay in write mode between runs, with position marking the end of
   * queued bytes; wrap and unwrap flip them for reading and compact them back.
   */
  private ByteBuffer clientWrap;
  private ByteBuffer clientUnwrap;
  private ByteBuffer serverWrap;
  private ByteBuffer serverUnwrap;
  private final StringResource strRes;
  /**
   * Volatile so a set made by any thread is seen by the I/O thread's wait loop in sendAsync.
   */
  private volatile boolean closing = false;

  AbstractSSLProvider(int connectionNumber, SelectionKey key,
                      SSLEngine engine, int capacity, StringResource strRes) {
    this.connectionNumber = connectionNumber;
    this.key = key;
    // All four buffers start at the same capacity; any of them may later be replaced by a larger
    // one.
    clientWrap = ByteBuffer.allocate(capacity);
    serverWrap = ByteBuffer.allocate(capacity);
    clientUnwrap = ByteBuffer.allocate(capacity);
    serverUnwrap = ByteBuffer.allocate(capacity);
    this.strRes = strRes;
    // With limit 0 there is no room, so the first notify replaces this buffer with one sized to
    // hold its first chunk.
    clientUnwrap.limit(0);
    this.engine = engine;
    this.ioWorker =
        Executors.newSingleThreadExecutor(generateFactory("ssl-tunnel-io-worker-" + connectionNumber));
    this.taskWorkers =
        Executors.newSingleThreadExecutor(generateFactory("ssl-tunnel-task-worker-" + connectionNumber));
  }

  /**
   * The handshake begins only once run executes, whether queued here or by sendAsync or notify.
   */
  protected void start() {
    ioWorker.execute(this::run);
  }

  public SelectionKey getKey() {
    return key;
  }

  protected int getConnectionNumber() {
    return connectionNumber;
  }

  private ThreadFactory generateFactory(String name) {
    return r -> {
      Thread thread = ThreadControl.INSTANCE.newDaemonThread(r, name);
      thread.setPriority(Thread.NORM_PRIORITY);
      return thread;
    };
  }

  public abstract void onInput(ByteBuffer inBuffer);

  public abstract void onOutput(ByteBuffer outBuffer);

  public abstract void onFailure(Exception e);

  public abstract void onSuccess();

  public abstract void onClosed();


  /**
   * Only the first call does anything. Pending encrypted bytes must go out before the close
   * message, so serverWrap is flipped and written straight to the channel. Only if one write takes
   * all of it is the close message wrapped and sent; otherwise an IOException is raised and no
   * close message is sent. The wrap must report CLOSED because closeOutbound has already been
   * called.
   */
  private void closeEngine() throws Exception {
    if (closing) {
      return;
    }

    closing = true;
    engine.closeOutbound();
    serverWrap.flip();
    if (flush(serverWrap)) {
      serverWrap.clear();
      SSLEngineResult result = engine.wrap(ByteBuffer.allocate(0), serverWrap);
      if (result.getStatus() != SSLEngineResult.Status.CLOSED) {
        throw new IllegalStateException(strRes.format(
          "remote.tunnel.ssl.close.invalid.state", connectionNumber, result.getStatus()));
      }
      serverWrap.flip();
      flush(serverWrap);
    } else {
      throw new IOException(strRes.format(
        "remote.tunnel.ssl.flush.remaining.data", connectionNumber));
    }
  }

  private void closeQuietly(Closeable closeable, String what) {
    try {
      closeable.close();
    } catch (IOException ex) {
      LOGGER.trace("Error closing " + what, ex);
    }
  }

  /**
   * Both workers are stopped and the channel and selector closed even when closing the engine
   * fails. When this is called from run on the I/O thread, shutdownNow also interrupts that same
   * thread.
   */
  @Override
  public void close() {
    try {
      closeEngine();
    } catch (Exception ex) {
      LOGGER.trace("Error closing SSL engine", ex);
    } finally {
      ioWorker.shutdownNow();
      taskWorkers.shutdownNow();
      closeQuietly(key.channel(), "channel");
      closeQuietly(key.selector(), "selector");
    }
  }

  /**
   * Makes a single write. It returns true only when every remaining byte was taken, or when there
   * was nothing to send, and unlike onOutput it never waits.
   */
  private boolean flush(ByteBuffer outBuffer) throws IOException {
    int size = outBuffer.remaining();
    if (size > 0) {
      int sent = ((SocketChannel) key.channel()).write(outBuffer);
      return sent >= size;
    }

    return true;
  }

  /**
   * Empty input is ignored. The caller's buffer is read later on the I/O thread, so it must not be
   * changed until that task has run.
   */
  public void sendAsync(ByteBuffer data) {
    if (data.remaining() > 0) {
      ioWorker.execute(() -> {
        // Waits for room by running the engine until the queued plaintext is encrypted; it gives
        // up waiting once closing is set. A run that frees no room (the data is larger than the
        // buffer, or the handshake waits for server bytes, which only this thread takes in) grows
        // the buffer to hold the data instead.
        while (!closing && clientWrap.remaining() < data.remaining()) {
            int room = clientWrap.remaining();
            run();
            if (clientWrap.remaining() == room) {
              clientWrap = ByteBuffer.allocate(clientWrap.position() + data.remaining()).put(clientWrap.flip());
            }
          }
        clientWrap.put(data);
        run();
      });
    }
  }

  /**
   * Takes encrypted bytes received from the peer, such as the copies made by processInput.
   */
  void notify(ByteBuffer data) {
    // All buffer updates run on the single I/O thread, so the buffers are touched by one thread at
    // a time. Where the bytes do not fit beside a record not yet complete, the buffer grows to hold
    // both.
    ioWorker.execute(() -> {
      if (clientUnwrap.remaining() < data.remaining()) {
        clientUnwrap = ByteBuffer.allocate(clientUnwrap.position() + data.remaining()).put(clientUnwrap.flip());
      }
      clientUnwrap.put(data);
      run();
    });
  }

  protected void closeInbound() throws SSLException {
    engine.closeInbound();
  }

  /**
   * Setting closing makes a later closeEngine return at once, so no close message is sent to a
   * peer that has gone, and it ends any wait in sendAsync.
   */
  protected void peerClosedConnection() {
    closing = true;
  }

  /**
   * Any exception, including the IllegalStateException thrown from onOutput or by the wrap and
   * unwrap cycle limits, is logged as a handshake failure and closes the whole provider.
   */
  public void run() {
    try {
      //noinspection StatementWithEmptyBody
      while (isHandShaking()) {
      }
    } catch (Exception ex) {
      if (LOGGER.isDebugEnabled()) {
        LOGGER.warn(strRes.format("remote.tunnel.ssl.handshake.failure", connectionNumber), ex);
      } else {
        LOGGER.warn(strRes.format("remote.tunnel.ssl.handshake.failure", connectionNumber));
      }
      close();
    }
  }

  /**
   * Returns true when run should call it again. With no handshake under way, it wraps queued
   * plaintext and unwraps queued ciphertext and continues only if either reports it can go on. In
   * handshake states, a successful step returns true so the next state is checked.
   */
  private synchronized boolean isHandShaking() {
    switch (engine.getHandshakeStatus()) {
      case NOT_HANDSHAKING: {
        boolean maybeShaking = false;
        if (clientWrap.position() > 0) {
          maybeShaking = wrap();
        }
        if (clientUnwrap.position() > 0) {
          maybeShaking |= unwrap();
        }
        return maybeShaking;
      }
      case NEED_WRAP: {
        if (!wrap()) {
          return false;
        }
        break;
      }
      case NEED_UNWRAP: {
        if (!unwrap()) {
          return false;
        }
        break;
      }
      // The delegated task may block, so it runs off the I/O thread. Returning false frees the I/O
      // thread, and the queued run resumes the handshake once the task is done.
      case NEED_TASK: {
        final Runnable sslTask = engine.getDelegatedTask();

        taskWorkers.execute(() -> {
          sslTask.run();
          ioWorker.execute(this::run);
        });
        return false;
      }
      // SSLEngine.getHandshakeStatus does not report FINISHED; that value appears only in an
      // SSLEngineResult.
      case FINISHED:
        throw new IllegalStateException("Finished");
      default:
        break;
    }

    return true;
  }

  /**
   * Returns true when the caller may step again, and false when it must stop because of engine
   * failure or closure. Only BUFFER_OVERFLOW repeats the loop, so eight overflows in a row end in
   * an IllegalStateException.
   */
  private boolean wrap() {
    final int WRAP_CYCLE_LIMIT = 8;
    clientWrap.flip();
    for (int i = 0; i < WRAP_CYCLE_LIMIT; ++i) {
      final SSLEngineResult result;
      SSLSession session;

      try {
        result = engine.wrap(clientWrap, serverWrap);
      } catch (SSLException exc) {
        onFailure(exc);
        return false;
      }

      switch (result.getStatus()) {
        case OK: {
          // Compacting returns clientWrap to write mode and keeps any plaintext the engine did not
          // consume for the next wrap.
          clientWrap.compact();

          if (serverWrap.position() > 0) {
            serverWrap.flip();
            // Whatever onOutput leaves unsent is kept by the compact below, ahead of the next
            // record.
            onOutput(serverWrap);
            serverWrap.compact();
          }

          return true;
        }

        case BUFFER_UNDERFLOW: {
          // More application data needed before it can be wrapped.
          clientWrap.compact();
          return true;
        }

        case BUFFER_OVERFLOW: {
          // Maybe need to enlarge the output buffer
          session = engine.getSession();
          // For example, a capacity of 4096 and a packet size of 17000 give max(17000, 8192) =
          // 17000. Doubling 786432 gives 1572864, which the 1048576 cap cuts down.
          final int newCapacity = Math.min(1048576,
              Math.max(session.getPacketBufferSize(), serverWrap.capacity() * 2));

          LOGGER.debug("conn={} Growing wrap buffer to {} (from: [pos={}, lim={}, cap={}], to: [pos={}, lim={}, cap={}])",
              connectionNumber, newCapacity,
              clientWrap.position(), clientWrap.limit(), clientWrap.capacity(),
              serverWrap.position(), serverWrap.limit(), serverWrap.capacity());

          final ByteBuffer buf = ByteBuffer.allocate(newCapacity);
          serverWrap.flip(); // Prepare for reading
          // clientWrap is still flipped for reading, so the retry wraps the same plaintext into
          // the larger buffer.
          serverWrap = buf.put(serverWrap); // Move remaining data into new buffer

          break; // try again
        }

        case CLOSED: {
          onClosed();
          return false;
        }

        default:
          throw new AssertionError();
      }
    }

    throw new IllegalStateException("Failed to wrap");
  }

  /**
   * Mirrors wrap for received bytes. It returns false to stop the loop on underflow (waiting for
   * the next notify), closure, failure or handshake completion.
   */
  private boolean unwrap() {
    final int UNWRAP_CYCLE_LIMIT = 8;
    SSLSession session;
    clientUnwrap.flip();
    for (int i = 0; i < UNWRAP_CYCLE_LIMIT; ++i) {
      final SSLEngineResult result;
      try {
        result = engine.unwrap(clientUnwrap, serverUnwrap);
      } catch (SSLException ex) {
        onFailure(ex);
        return false;
      }
      switch (result.getStatus()) {
        case OK: {
          clientUnwrap.compact();

          if (serverUnwrap.position() > 0) {
            serverUnwrap.flip();
            // Bytes that onInput leaves unread stay in serverUnwrap and are offered again with the
            // next decrypted data.
            onInput(serverUnwrap);
            serverUnwrap.compact();
          }

          // Ending the loop here lets onSuccess queue its work. Ciphertext still in clientUnwrap
          // waits for a later run, queued by the next notify or sendAsync.
          if (result.getHandshakeStatus() == SSLEngineResult.HandshakeStatus.FINISHED) {
            onSuccess();
            return false;
          }

          return true;
        }

        case BUFFER_UNDERFLOW: {
          // More input needed. At this point the SSLEngine is telling us that, for this to work, we need more
          // encrypted input. We should thus eventually get an incoming message to notify(...)
          clientUnwrap.compact();
          return false;
        }

        case BUFFER_OVERFLOW: {
          // Maybe need to enlarge the output buffer
          session = engine.getSession();
          // Grows the same way as in wrap, but from the application buffer size, since this buffer
          // holds decrypted data.
          final int newCapacity = Math.min(1048576,
              Math.max(session.getApplicationBufferSize(), serverUnwrap.capacity() * 2));

          LOGGER.debug("conn={} Growing unwrap buffer to {} (from: [pos={}, lim={}, cap={}], to: [pos={}, lim={}, cap={}])",
              connectionNumber, newCapacity,
              clientUnwrap.position(), clientUnwrap.limit(), clientUnwrap.capacity(),
              serverUnwrap.position(), serverUnwrap.limit(), serverUnwrap.capacity());

          final ByteBuffer buf = ByteBuffer.allocate(newCapacity);
          serverUnwrap.flip(); // Prepare for reading
          serverUnwrap = buf.put(serverUnwrap); // Move remaining data into new buffer

          break; // try again
        }

        case CLOSED:
          onClosed();
          return false;

        default:
          throw new AssertionError();
      }
    }

    throw new IllegalStateException("Failed to unwrap");
  }
}
