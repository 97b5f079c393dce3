/*
 * Wraps one native file-descriptor object that describes a path, a file spec, a recursion flag, a
 * backup type mask and an optional alternate location. Each getter makes a fresh native call with
 * no caching, and a failed HRESULT throws a VssException naming only the operation. close releases
 * the COM handle once.
 */
package com.jalvelio.vss.win32;

import com.jalvelio.common.StringResource;
import com.sun.jna.platform.win32.W32Errors;

import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class Win32VssWriterMetadataFileDescriptor implements AutoCloseable {

	private static final Logger LOGGER = LoggerFactory.getLogger(Win32VssWriterMetadataFileDescriptor.class);

	private final StringResource strRes;
	private final Win32Services win32;
	private VssExamineWriterMetadataFileDescriptor descriptor;

	public Win32VssWriterMetadataFileDescriptor(final StringResource strRes, final Win32Services win32, final VssExamineWriterMetadataFileDescriptor descriptor) {
		this.strRes = strRes;
		this.win32 = win32;
		this.descriptor = descriptor;
	}

	/**
	 * S_OK yields the location, any other success code yields empty, and a failure throws.
	 */
	public Optional<String> getAlternateLocation() {
		final AtomicReference<String> out = new AtomicReference<>();
		final int hr = descriptor.getAlternateLocation(out);
		if (W32Errors.FAILED(hr)) {
			throw VssErrors.resolveVSS(strRes, strRes.getString("vsswmfiledesc.getalternatelocation"), hr);
		} else if (hr == W32Errors.S_OK.intValue()) {
			return Optional.of(out.get());
		} else {
			return Optional.empty();
		}
	}

	/**
	 * Returns the raw int filled in by the native call, without interpreting its bits.
	 */
	public int getBackupTypeMask() {
		final AtomicInteger out = new AtomicInteger();
		final int hr = descriptor.getBackupTypeMask(out);
		if (W32Errors.FAILED(hr)) {
			throw VssErrors.resolveVSS(strRes, strRes.getString("vsswmfiledesc.getbackuptypemask"), hr);
		}
		return out.get();
	}

	public String getFileSpec() {
		final AtomicReference<String> out = new AtomicReference<>();
		final int hr = descriptor.getFileSpec(out);
		if (W32Errors.FAILED(hr)) {
			throw VssErrors.resolveVSS(strRes, strRes.getString("vsswmfiledesc.getfilespec"), hr);
		}
		return out.get();
	}

	public String getPath() {
		final AtomicReference<String> out = new AtomicReference<>();
		final int hr = descriptor.getPath(out);
		if (W32Errors.FAILED(hr)) {
			throw VssErrors.resolveVSS(strRes, strRes.getString("vsswmfiledesc.getpath"), hr);
		}
		return out.get();
	}

	/**
	 * Reads the native flag through an AtomicBoolean out-parameter; a failure throws instead of
	 * returning false.
	 */
	public boolean isRecursive() {
		final AtomicBoolean out = new AtomicBoolean();
		final int hr = descriptor.getRecursive(out);
		if (W32Errors.FAILED(hr)) {
			throw VssErrors.resolveVSS(strRes, strRes.getString("vsswmfiledesc.getrecursive"), hr);
		}
		return out.get();
	}

	@Override
	public void close() {
		// The field is nulled in finally, so a second close does nothing even if the release
		// failed.
		if (descriptor != null) {
			try {
				LOGGER.trace("Releasing VSS writer metadata file descriptor.");
				win32.releaseComObject(descriptor.getHandle());
			} finally {
				descriptor = null;
			}
		}
	}

}
