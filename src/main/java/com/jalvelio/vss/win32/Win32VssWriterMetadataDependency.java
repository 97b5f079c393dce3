/*
 * Wraps one native component-dependency object: it reads the dependent component's name, logical
 * path and writer id as optional values through separate native calls, and releases the COM handle
 * on close.
 */
package com.jalvelio.vss.win32;

import com.jalvelio.common.StringResource;
import com.sun.jna.platform.win32.W32Errors;

import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class Win32VssWriterMetadataDependency implements AutoCloseable {

	private static final Logger LOGGER = LoggerFactory.getLogger(Win32VssWriterMetadataDependency.class);

	private final StringResource strRes;
	private final Win32Services win32;
	private VssExamineWriterMetadataDependency dependency;

	public Win32VssWriterMetadataDependency(final StringResource strRes, final Win32Services win32, final VssExamineWriterMetadataDependency dependency) {
		this.strRes = strRes;
		this.win32 = win32;
		this.dependency = dependency;
	}

	/**
	 * S_OK yields the value, any other success code such as S_FALSE yields empty, and a failure
	 * throws. getLogicalPath and getWriterId map results the same three ways.
	 */
	public Optional<String> getComponentName() {
		final AtomicReference<String> out = new AtomicReference<>();
		final int hr = dependency.getComponentName(out);
		if (W32Errors.FAILED(hr)) {
			throw VssErrors.resolveVSS(strRes, strRes.getString("vsswmdependency.getcomponentname"), hr);
		} else if (hr == W32Errors.S_OK.intValue()) {
			return Optional.of(out.get());
		} else {
			return Optional.empty();
		}
	}

	public Optional<String> getLogicalPath() {
		final AtomicReference<String> out = new AtomicReference<>();
		final int hr = dependency.getLogicalPath(out);
		if (W32Errors.FAILED(hr)) {
			throw VssErrors.resolveVSS(strRes, strRes.getString("vsswmdependency.getlogicalpath"), hr);
		} else if (hr == W32Errors.S_OK.intValue()) {
			return Optional.of(out.get());
		} else {
			return Optional.empty();
		}
	}

	public Optional<UUID> getWriterId() {
		final AtomicReference<UUID> out = new AtomicReference<>();
		final int hr = dependency.getWriterId(out);
		if (W32Errors.FAILED(hr)) {
			throw VssErrors.resolveVSS(strRes, strRes.getString("vsswmdependency.getwriterid"), hr);
		} else if (hr == W32Errors.S_OK.intValue()) {
			return Optional.of(out.get());
		} else {
			return Optional.empty();
		}
	}

	@Override
	public void close() {
		// Clearing the field in finally makes a repeated close a no-op even when the release
		// throws.
		if (dependency != null) {
			try {
				LOGGER.debug("Releasing VSS writer metadata dependency.");
				win32.releaseComObject(dependency.getHandle());
			} finally {
				dependency = null;
			}
		}
	}

}
