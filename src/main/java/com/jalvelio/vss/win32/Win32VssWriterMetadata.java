/*
 * Wraps a native writer-metadata examination object and turns each HRESULT-returning call into
 * either a Java value or a VssException. Identity and file counts are fetched on first use and
 * cached, and the name, ids, usage and the component and exclude-file counts are read from those
 * two caches. Indexed getters instead return new wrappers around child COM handles, which the
 * caller must close. Error messages fill a localized template with the writer's name and class id,
 * and close releases the underlying COM object once.
 */
package com.jalvelio.vss.win32;

import com.jalvelio.common.StringResource;
import com.jalvelio.vsstypes.VssException;
import com.jalvelio.vsstypes.VssUsageType;
import com.jalvelio.vsstypes.VssWriterMetadataRestoreMethod;
import com.sun.jna.platform.win32.W32Errors;

import java.text.MessageFormat;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class Win32VssWriterMetadata implements AutoCloseable {

	private static final Logger LOGGER = LoggerFactory.getLogger(Win32VssWriterMetadata.class);

	private final Win32Services win32;
	private final StringResource strRes;
	/**
	 * Set to null by close, and every getter reads it, so the wrapper is not usable after closing.
	 */
	private VssExamineWriterMetadata metadata;
	/**
	 * Filled lazily by getIdentity; it stays null after a failed fetch, so the next call tries
	 * again.
	 */
	private VssWriterIdentity identity;
	private VssWriterFileCounts fileCounts;

	Win32VssWriterMetadata(final StringResource strRes, final Win32Services win32, final VssExamineWriterMetadata metadata) {
		this.win32 = win32;
		this.strRes = strRes;
		this.metadata = metadata;
		identity = null;
	}

	/**
	 * On failure this throws with the unformatted message rather than using error(), because
	 * error() builds its path through this very method and would call back into it.
	 */
	VssWriterIdentity getIdentity() {
		if (identity == null) {
			final AtomicReference<VssWriterIdentity> out = new AtomicReference<>();
			final int hr = metadata.getIdentity(out);
			if (W32Errors.FAILED(hr)) {
				throw VssErrors.resolveVSS(strRes, strRes.getString("vssexaminewritermetadata.getidentity"), hr);
			}
			identity = out.get();
		}
		return identity;
	}

	/**
	 * Same lazy pattern as getIdentity; both getComponentCount and getExcludeFileCount come from
	 * this one cached result.
	 */
	VssWriterFileCounts getFileCounts() {
		if (fileCounts == null) {
			final AtomicReference<VssWriterFileCounts> out = new AtomicReference<>();
			final int hr = metadata.getFileCounts(out);
			if (W32Errors.FAILED(hr)) {
				throw error(hr, "vssexaminewritermetadata.getfilecounts");
			}
			fileCounts = out.get();
		}
		return fileCounts;
	}

	public String getName() {
		return getIdentity().getName();
	}

	public UUID getClassId() {
		return getIdentity().getClassId();
	}

	public UUID getInstanceId() {
		return getIdentity().getInstanceId();
	}

	public VssUsageType getUsage() {
		return getIdentity().getUsage();
	}

	/**
	 * Each call wraps a newly returned child handle that the caller owns and must close; the
	 * import service bounds the index with the restore method's alternate mapping count.
	 */
	public Win32VssWriterMetadataFileDescriptor getAlternateLocationMapping(final int index) {
		final AtomicLong out = new AtomicLong();
		final int hr = metadata.getAlternateLocationMapping(index, out);
		if (W32Errors.FAILED(hr)) {
			throw error(hr, "vssexaminewritermetadata.getalternatelocationmapping");
		}
		final VssExamineWriterMetadataFileDescriptor descriptor = new VssExamineWriterMetadataFileDescriptor(win32, out.get());
		return new Win32VssWriterMetadataFileDescriptor(strRes, win32, descriptor);
	}

	/**
	 * Only S_OK yields a value and only S_FALSE yields empty; every other code, including other
	 * success codes, throws.
	 */
	public Optional<VssWriterMetadataRestoreMethod> getRestoreMethod() {
		final AtomicReference<VssWriterMetadataRestoreMethod> out = new AtomicReference<>();
		final int hr = metadata.getRestoreMethod(out);
		if (hr == W32Errors.S_OK.intValue()) {
			return Optional.of(out.get());
		} else if (hr == W32Errors.S_FALSE.intValue()) {
			return Optional.empty();
		} else {
			throw error(hr, "vssexaminewritermetadata.getrestoremethod");
		}
	}

	public int getBackupSchema() {
		final AtomicInteger out = new AtomicInteger();
		final int hr = metadata.getBackupSchema(out);
		if (W32Errors.FAILED(hr)) {
			throw error(hr, "vssexaminewritermetadata.getbackupschema");
		}
		return out.get();
	}

	public int getComponentCount() {
		return getFileCounts().getComponentCount();
	}

	public Win32VssWriterMetadataComponent getComponent(final int index) {
		final AtomicLong out = new AtomicLong();
		final int hr = metadata.getComponent(index, out);
		if (W32Errors.FAILED(hr)) {
			throw error(hr, "vssexaminewritermetadata.getcomponent");
		}
		final VssExamineWriterMetadataComponent component = new VssExamineWriterMetadataComponent(win32, out.get());
		return new Win32VssWriterMetadataComponent(strRes, win32, component);
	}

	public int getExcludeFileCount() {
		return getFileCounts().getExcludeFileCount();
	}

	public Win32VssWriterMetadataFileDescriptor getExcludeFile(final int index) {
		final AtomicLong out = new AtomicLong();
		final int hr = metadata.getExcludeFile(index, out);
		if (W32Errors.FAILED(hr)) {
			throw error(hr, "vssexaminewritermetadata.getexcludefile");
		}
		final VssExamineWriterMetadataFileDescriptor descriptor = new VssExamineWriterMetadataFileDescriptor(win32, out.get());
		return new Win32VssWriterMetadataFileDescriptor(strRes, win32, descriptor);
	}

	public String saveAsXML() {
		final AtomicReference<String> out = new AtomicReference<>();
		final int hr = metadata.saveAsXML(out);
		if (W32Errors.FAILED(hr)) {
			throw error(hr, "vssexaminewritermetadata.saveasxml");
		}
		return out.get();
	}

	/**
	 * Returns true on S_OK and false on S_FALSE, and any other code throws; the cached identity
	 * and file counts are not reset here.
	 */
	public boolean loadFromXML(final String xml) {
		final int hr = metadata.loadFromXML(xml);
		if (hr == W32Errors.S_OK.intValue()) {
			return true;
		} else if (hr == W32Errors.S_FALSE.intValue()) {
			return false;
		} else {
			throw error(hr, "vssexaminewritermetadata.loadfromxml");
		}
	}

	/**
	 * Builds the text for the template placeholder, e.g. a writer named W with class id C gives "W
	 * [C]". If the identity cannot be read, the failure is logged and an empty string is used so
	 * the original error can still be reported.
	 */
	private String errorPath() {
		Optional<VssWriterIdentity> identity;
		try {
			identity = Optional.of(getIdentity());
		} catch (final VssException ex) {
			LOGGER.error(ex.getMessage(), ex);
			identity = Optional.empty();
		}
		if (identity.isPresent()) {
			final VssWriterIdentity writer = identity.get();
			return writer.getName() + " [" + writer.getClassId().toString() + "]";
		}
		return "";
	}

	/**
	 * Formats the localized template for errorKey with the writer path and maps hr to an
	 * exception, which the caller throws.
	 */
	private VssException error(final int hr, final String errorKey) {
		return VssErrors.resolveVSS(strRes, MessageFormat.format(strRes.getString(errorKey), errorPath()), hr);
	}

	@Override
	public void close() {
		if (metadata != null) {
			try {
				LOGGER.trace("Releasing VSS writer metadata.");
				// metadata is cleared in finally, so a repeated close does nothing even when the
				// release threw.
				win32.releaseComObject(metadata.getHandle());
			} finally {
				metadata = null;
			}
		}
	}

}
