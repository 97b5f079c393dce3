package com.jalvelio.cloud;

import java.io.IOException;

import org.eclipse.jetty.client.api.Request;

/**
 * A request that got no answer from its server (connection failure, timeout); another server may
 * still answer it.
 */
public class StoragePlatformRequestFailedException extends IOException {

	/**
	 * Transient: serializing drops it, so getRequest gives null after deserializing.
	 */
	private final transient Request request;

	public StoragePlatformRequestFailedException(String message, Request request, Throwable cause) {
		super(message, cause);
		this.request = request;
	}

	public Request getRequest() {
		return request;
	}
}
