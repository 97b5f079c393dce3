/*
 * Adds channel I/O to the TLS provider. processInput reads encrypted bytes from the key's channel
 * and queues a copy for decryption. onOutput writes encrypted bytes until all are sent, using the
 * key's selector to wait while the socket cannot accept more.
 */
package com.jalvelio.network.ssl;

import com.jalvelio.common.StringResource;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.WritableByteChannel;

import javax.net.ssl.SSLEngine;

public abstract class AsyncSSLProvider extends AbstractSSLProvider {

  public static final int BUFFER_SIZE = 65536;
  /**
   * Reused for every read, which is why processInput copies each read out before queuing it.
   */
  private final ByteBuffer buffer = ByteBuffer.allocate(BUFFER_SIZE);

  AsyncSSLProvider(int connectionNumber, SelectionKey key, SSLEngine engine, int capacity, StringResource strRes) {
    super(connectionNumber, key, engine, capacity, strRes);
  }

  @Override
  public void onOutput(ByteBuffer outBuffer) {
    // Saved so the finally block restores the caller's interest set whether the write finished or
    // failed.
    int operations = getKey().interestOps();
    // Starting at 1 makes the first pass write at once, without selecting.
    int readyOps = 1;
    try {
      while (outBuffer.hasRemaining()) {
        if (readyOps > 0) {
          int sent = ((WritableByteChannel) getKey().channel()).write(outBuffer);
          if (sent > 0) {
            continue;
          }
        }

        // Nothing written; wait until the channel is writable. The reading thread's select holds
        // the selector until woken. Readiness is taken from the key, as select counts only keys
        // newly updated and so gives 0 for a key still selected for writing.
        if (getKey().selector() != null) {
          getKey().interestOps(SelectionKey.OP_WRITE);
          getKey().selector().wakeup();
          getKey().selector().select();
          readyOps = getKey().readyOps() & SelectionKey.OP_WRITE;
        }
      }
    } catch (IOException exc) {
      // Rethrown unchecked so it passes through wrap into run, which logs it and closes the
      // provider.
      throw new IllegalStateException(exc);
    } finally {
      getKey().interestOps(operations);
    }
  }

  /**
   * Reads at most 65536 bytes per call. At end of stream it marks the provider closing, closes the
   * engine's inbound side and throws, with any failure from that close attached as suppressed.
   */
  public void processInput() throws Exception {
    buffer.clear();
    int bytes = ((ReadableByteChannel) getKey().channel()).read(buffer);
    if (bytes == -1) {
      peerClosedConnection();
      RemoteTunnelException ex = new RemoteTunnelException("Connection " + getConnectionNumber() + " closed");
      try {
        closeInbound();
      } catch (Exception exc) {
        ex.addSuppressed(exc);
      }
      throw ex;
    }

    buffer.flip();
    // A read of 0 bytes gives an empty chunk, which only triggers another run.
    ByteBuffer inBuffer = ByteBuffer.allocate(bytes);

    inBuffer.put(buffer);
    inBuffer.flip();
    notify(inBuffer);
  }
}
