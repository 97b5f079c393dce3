/*
 * Completes the tunnel provider. Once the TLS handshake finishes, it sends an HTTP POST tunnel
 * request carrying the account credentials, and it passes decrypted data to a response processor
 * once one is set. Failures and closures are only logged.
 */
package com.jalvelio.network.ssl;

import com.jalvelio.cloud.AccountCredentials;
import com.jalvelio.cloud.ClientUserAgent;
import com.jalvelio.common.StringResource;
import com.google.common.base.Charsets;
import com.google.common.io.BaseEncoding;

import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.util.Optional;

import javax.net.ssl.SSLEngine;

import org.eclipse.jetty.http.HttpHeader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SSLProvider extends AsyncSSLProvider {
	private static final Logger LOGGER = LoggerFactory.getLogger(SSLProvider.class);

	private final AccountCredentials accountCredentials;
	private final ClientUserAgent userAgent;
	private final String host;
	private final StringResource strRes;

	/**
	 * Until a processor is set, onInput reads nothing, so decrypted bytes stay in the unwrap
	 * buffer and are offered again on a later unwrap.
	 */
	private Optional<SSLResponseProcessor> responseProcessor = Optional.empty();

	SSLProvider(
		int connectionNumber, SelectionKey key, SSLEngine engine, int capacity,
		AccountCredentials accountCredentials, ClientUserAgent userAgent, String host, StringResource strRes) {

		super(connectionNumber, key, engine, capacity, strRes);
		this.accountCredentials = accountCredentials;
		this.userAgent = userAgent;
		this.host = host;
		// Kept here as well because the parent's copy is private.
		this.strRes = strRes;
		// start comes last so every field is assigned before the I/O thread can call onSuccess or
		// onInput.
		start();
	}

	@Override
	public void onFailure(Exception exc) {
		LOGGER.error(strRes.format("remote.tunnel.ssl.handshake.failure", getConnectionNumber()), exc);
	}

	@Override
	public void onSuccess() {
		LOGGER.debug("Remote tunnel ssl handshake succeeded on remote connection {}", getConnectionNumber());
		// Queued through sendAsync, so it is encrypted on the I/O thread after the run that
		// reported completion has ended.
		sendAsync(ByteBuffer.wrap(TunnelRequestBuilder.build(accountCredentials, userAgent, host)));
	}

	@Override
	public void onClosed() {
		LOGGER.debug("Remote tunnel ssl connection {} closed unexpectedly", getConnectionNumber());
	}

	@Override
	public void onInput(ByteBuffer decrypted) {
		responseProcessor.ifPresent(processor -> processor.onDataReceive(decrypted));
	}

	public void setResponseProcessor(SSLResponseProcessor responseProcessor) {
		this.responseProcessor = Optional.of(responseProcessor);
	}

	private static class TunnelRequestBuilder {
		/**
		 * A blank line ends the headers; no body or Content-Length is sent.
		 */
		static byte[] build(AccountCredentials accountCredentials, ClientUserAgent userAgent, String host) {
			StringBuilder connectionHeader = new StringBuilder();
			connectionHeader
				.append("POST /api/client/tunnel HTTP/1.1")
				.append("\r\n");
			connectionHeader
				.append(HttpHeader.USER_AGENT).append(": ")
				.append(userAgent.getAgent())
				.append("\r\n");
			connectionHeader
				.append(HttpHeader.HOST).append(": ")
				.append(host)
				.append("\r\n");
			// For example, account id 42 and key k give "42:k", which is encoded as NDI6aw==.
			String auth = accountCredentials.getAccountId().toString() + ":" + accountCredentials.getEncryptionKey();
			String auth64 = BaseEncoding.base64().encode(auth.getBytes(Charsets.UTF_8));
			connectionHeader
				.append(HttpHeader.AUTHORIZATION).append(": ")
				.append("Basic ").append(auth64)
				.append("\r\n");
			connectionHeader
				.append("\r\n");
			return connectionHeader.toString().getBytes(Charsets.UTF_8);
		}
	}
}
