/*
 * Wraps one native writer-metadata component and converts HRESULT results into values or
 * VssException. Its type, name, caption, logical path, selectability flags and file,
 * database-file, log-file and dependency counts all come from one component-info structure that is
 * fetched on first use and cached. Indexed getters return new wrappers around child handles, which
 * the caller must close. The cached info must be handed back through freeComponentInfo, and close
 * does that before releasing the component's COM object. Error messages identify the component by
 * its logical path and name.
 */
package com.jalvelio.vss.win32;

import com.jalvelio.common.StringResource;
import com.jalvelio.vsstypes.VssComponentType;
import com.jalvelio.vsstypes.VssException;
import com.sun.jna.platform.win32.W32Errors;

import java.text.MessageFormat;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class Win32VssWriterMetadataComponent implements AutoCloseable {

	private static final Logger LOGGER = LoggerFactory.getLogger(Win32VssWriterMetadataComponent.class);

	private final Win32Services win32;
	private final StringResource strRes;
	private VssExamineWriterMetadataComponent component;
	/**
	 * Null until first needed and again after freeComponentInfo; while it is set, it is freed
	 * before the component handle is released.
	 */
	private VssComponentInfo componentInfo;

	Win32VssWriterMetadataComponent(final StringResource strRes, final Win32Services win32, final VssExamineWriterMetadataComponent component) {
		this.win32 = win32;
		this.strRes = strRes;
		this.component = component;
	}

	/**
	 * Failure uses the unformatted message because the formatted path would call back into this
	 * method.
	 */
	VssComponentInfo getComponentInfo() {
		if (componentInfo == null) {
			final AtomicReference<VssComponentInfo> out = new AtomicReference<>();
			final int hr = component.getComponentInfo(out);
			if (W32Errors.FAILED(hr)) {
				throw VssErrors.resolveVSS(strRes, strRes.getString("vsswmcomponent.getcomponentinfo"), hr);
			}
			componentInfo = out.get();
		}
		return componentInfo;
	}

	/**
	 * The field is cleared before the native free, so a throw here cannot cause a later call to
	 * free the same info again. The error path is built from info before the free call, so nothing
	 * reads the structure afterwards.
	 */
	private void freeComponentInfo() {
		if (componentInfo != null) {
			LOGGER.trace("Freeing VSS writer metadata component info.");
			final VssComponentInfo info = componentInfo;
			componentInfo = null;
			final String errorPath = errorPath(info);
			final int hr = component.freeComponentInfo(info);
			if (W32Errors.FAILED(hr)) {
				throw error(hr, "vsswmcomponent.freecomponentinfo", errorPath);
			}
		}
	}

	public VssComponentType getType() {
		return getComponentInfo().getType();
	}

	public String getName() {
		return getComponentInfo().getComponentName();
	}

	public Optional<String> getCaption() {
		return getComponentInfo().getCaption();
	}

	public Optional<String> getLogicalPath() {
		return getComponentInfo().getLogicalPath();
	}

	public boolean isSelectableForBackup() {
		return getComponentInfo().isSelectable();
	}

	public boolean isSelectableForRestore() {
		return getComponentInfo().isSelectableForRestore();
	}

	public int getFileCount() {
		return getComponentInfo().getFileCount();
	}

	/**
	 * The index should be below getFileCount. The returned wrapper owns a new child handle, and
	 * the caller must close it.
	 */
	public Win32VssWriterMetadataFileDescriptor getFile(final int index) {
		final AtomicLong out = new AtomicLong();
		final int hr = component.getFile(index, out);
		if (W32Errors.FAILED(hr)) {
			throw error(hr, "vsswmcomponent.getfile");
		}
		final VssExamineWriterMetadataFileDescriptor descriptor = new VssExamineWriterMetadataFileDescriptor(win32, out.get());
		return new Win32VssWriterMetadataFileDescriptor(strRes, win32, descriptor);
	}

	public int getDatabaseFileCount() {
		return getComponentInfo().getDatabaseFileCount();
	}

	public Win32VssWriterMetadataFileDescriptor getDatabaseFile(final int index) {
		final AtomicLong out = new AtomicLong();
		final int hr = component.getDatabaseFile(index, out);
		if (W32Errors.FAILED(hr)) {
			throw error(hr, "vsswmcomponent.getdatabasefile");
		}
		final VssExamineWriterMetadataFileDescriptor descriptor = new VssExamineWriterMetadataFileDescriptor(win32, out.get());
		return new Win32VssWriterMetadataFileDescriptor(strRes, win32, descriptor);
	}

	public int getDatabaseLogFileCount() {
		return getComponentInfo().getDatabaseLogFileCount();
	}

	public Win32VssWriterMetadataFileDescriptor getDatabaseLogFile(final int index) {
		final AtomicLong out = new AtomicLong();
		final int hr = component.getDatabaseLogFile(index, out);
		if (W32Errors.FAILED(hr)) {
			throw error(hr, "vsswmcomponent.getdatabaselogfile");
		}
		final VssExamineWriterMetadataFileDescriptor descriptor = new VssExamineWriterMetadataFileDescriptor(win32, out.get());
		return new Win32VssWriterMetadataFileDescriptor(strRes, win32, descriptor);
	}

	public int getDependencyCount() {
		return getComponentInfo().getDependencyCount();
	}

	public Win32VssWriterMetadataDependency getDependency(final int index) {
		final AtomicLong out = new AtomicLong();
		final int hr = component.getDependency(index, out);
		if (W32Errors.FAILED(hr)) {
			throw error(hr, "vsswmcomponent.getdependency");
		}
		final VssExamineWriterMetadataDependency dependency = new VssExamineWriterMetadataDependency(win32, out.get());
		return new Win32VssWriterMetadataDependency(strRes, win32, dependency);
	}

	/**
	 * If the info cannot be read, the failure is logged and an empty string is used so the
	 * original error still gets reported. Calling this may fetch and cache the info, which close
	 * later frees.
	 */
	private String errorPath() {
		Optional<VssComponentInfo> componentInfo;
		try {
			componentInfo = Optional.of(getComponentInfo());
		} catch (final VssException ex) {
			LOGGER.error(ex.getMessage(), ex);
			componentInfo = Optional.empty();
		}
		if (componentInfo.isPresent()) {
			return errorPath(componentInfo.get());
		}
		return "";
	}

	/**
	 * Joins the logical path and the name with a backslash, e.g. path "A\B" and name "C" give
	 * "A\B\C"; with no logical path the result is just "C".
	 */
	private String errorPath(final VssComponentInfo componentInfo) {
		final Optional<String> logicalPath = componentInfo.getLogicalPath();
		final String componentName = componentInfo.getComponentName();
		return logicalPath.map(s -> s + "\\" + componentName).orElse(componentName);
	}

	private VssException error(final int hr, final String errorKey) {
		return error(hr, errorKey, errorPath());
	}

	private VssException error(final int hr, final String errorKey, final String errorPath) {
		return VssErrors.resolveVSS(strRes, MessageFormat.format(strRes.getString(errorKey), errorPath), hr);
	}

	@Override
	public void close() {
		if (component != null) {
			try {
				// Info is freed first, and the release sits in finally so the COM object is still
				// released and the field cleared if freeing throws. A second close does nothing.
				freeComponentInfo();
			} finally {
				try {
					LOGGER.trace("Releasing VSS writer metadata component.");
					win32.releaseComObject(component.getHandle());
				} finally {
					component = null;
				}
			}
		}
	}

}
