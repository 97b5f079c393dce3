/*
 * Wraps one native VSS writer component and turns its HRESULT-returning getters into Java values
 * or exceptions. Getters follow two patterns. Optional values map S_OK to a present value, S_FALSE
 * to empty and every other code to an exception, while counts, types and flags accept any
 * non-failing code. Error messages name the component by its logical path and name, read through
 * the same getters, so those two getters build their exceptions without that path. The wrapper
 * owns the native handle and releases it on close; getters must be called before that.
 */
package com.jalvelio.vss.win32;

import com.jalvelio.common.StringResource;
import com.jalvelio.vsstypes.VssComponentType;
import com.jalvelio.vsstypes.VssException;
import com.jalvelio.vsstypes.VssFileRestoreStatus;
import com.sun.jna.platform.win32.W32Errors;

import java.text.MessageFormat;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class Win32VssWriterComponent implements AutoCloseable {

    private static final Logger LOGGER = LoggerFactory.getLogger(Win32VssWriterComponent.class);

    private final StringResource strRes;
    private final Win32Services win32;

    /**
     * Owned native handle; close sets it to null, which marks the wrapper as released.
     */
    private VssWriterComponentExt component;

    public Win32VssWriterComponent(StringResource strRes, Win32Services win32, VssWriterComponentExt component) {
        this.strRes = strRes;
        this.win32 = win32;
        this.component = component;
    }

    /**
     * S_FALSE means the component holds no value; any other code, even another success code,
     * becomes an exception carrying the component path.
     */
    public Optional<Boolean> getAdditionalRestores() {
        final AtomicBoolean additionalRestoresOut = new AtomicBoolean();
        // The AtomicBoolean acts as the out parameter that the native call writes into.
        final int hr = component.getAdditionalRestores(additionalRestoresOut);

        if (W32Errors.S_OK.intValue() == hr) {
            return Optional.of(additionalRestoresOut.get());
        }

        if (W32Errors.S_FALSE.intValue() == hr) {
            return Optional.empty();
        }

        throw error(hr, "vsscomponent.getadditionalrestores");
    }

    /**
     * Here only FAILED codes raise, so any success code returns the count written to countOut.
     */
    public int getAlternateLocationMappingCount() {
        final AtomicInteger countOut = new AtomicInteger();
        final int hr = component.getAlternateLocationMappingCount(countOut);
        if (W32Errors.FAILED(hr)) {
            throw error(hr, "vsscomponent.getalternatelocationmappingcount");
        }

        return countOut.get();
    }

    public Optional<String> getBackupOptions() {
        final AtomicReference<String> optionsOut = new AtomicReference<>();
        final int hr = component.getBackupOptions(optionsOut);
        if (hr == W32Errors.S_OK.intValue()) {
            return Optional.of(optionsOut.get());
        }
        if (hr == W32Errors.S_FALSE.intValue()) {
            return Optional.empty();
        }

        throw error(hr, "vsscomponent.getbackupoptions");
    }

    public Optional<String> getBackupStamp() {
        final AtomicReference<String> stampOut = new AtomicReference<>();
        final int hr = component.getBackupStamp(stampOut);
        if (hr == W32Errors.S_OK.intValue()) {
            return Optional.of(stampOut.get());
        }
        if (hr == W32Errors.S_FALSE.intValue()) {
            return Optional.empty();
        }

        throw error(hr, "vsscomponent.getbackupstamp");
    }

    /**
     * Empty means the writer reported no result, which differs from a present false.
     */
    public Optional<Boolean> getBackupSucceeded() {
        final AtomicBoolean succeededOut = new AtomicBoolean();
        final int hr = component.getBackupSucceeded(succeededOut);
        if (hr == W32Errors.S_OK.intValue()) {
            return Optional.of(succeededOut.get());
        }
        if (hr == W32Errors.S_FALSE.intValue()) {
            return Optional.empty();
        }

        throw error(hr, "vsscomponent.getbackupsucceeded");
    }

    /**
     * Builds its exception directly instead of through error, because error calls errorPath, which
     * calls this getter; a failing call would otherwise recurse without end.
     */
    public Optional<String> getComponentName() {
        final AtomicReference<String> nameOut = new AtomicReference<>();
        final int hr = component.getComponentName(nameOut);
        if (hr == W32Errors.S_OK.intValue()) {
            return Optional.of(nameOut.get());
        }
        if (hr == W32Errors.S_FALSE.intValue()) {
            return Optional.empty();
        }

        throw VssErrors.resolveVSS(strRes, strRes.getString("vsscomponent.getcomponentname"), hr);
    }

    public VssComponentType getComponentType() {
        final AtomicReference<VssComponentType> typeOut = new AtomicReference<>();
        final int hr = component.getComponentType(typeOut);
        if (W32Errors.FAILED(hr)) {
            throw error(hr, "vsscomponent.getcomponenttype");
        }

        return typeOut.get();
    }

    /**
     * The count methods differ only in the native call they make and the resource key used for the
     * error message.
     */
    public int getDifferencedFilesCount() {
        final AtomicInteger countOut = new AtomicInteger();
        final int hr = component.getDifferencedFilesCount(countOut);
        if (W32Errors.FAILED(hr)) {
            throw error(hr, "vsscomponent.getdifferencedfilescount");
        }

        return countOut.get();
    }

    public int getDirectedTargetCount() {
        final AtomicInteger countOut = new AtomicInteger();
        final int hr = component.getDirectedTargetCount(countOut);
        if (W32Errors.FAILED(hr)) {
            throw error(hr, "vsscomponent.getdirectedtargetcount");
        }

        return countOut.get();
    }

    public VssFileRestoreStatus getFileRestoreStatus() {
        final AtomicReference<VssFileRestoreStatus> statusOut = new AtomicReference<>();
        final int hr = component.getFileRestoreStatus(statusOut);
        if (W32Errors.FAILED(hr)) {
            throw error(hr, "vsscomponent.getfilerestorestatus");
        }

        return statusOut.get();
    }

    /**
     * Like getComponentName, this raises without going through error, so errorPath can call it.
     */
    public Optional<String> getLogicalPath() {
        final AtomicReference<String> logicalPathOut = new AtomicReference<>();
        final int hr = component.getLogicalPath(logicalPathOut);
        if (hr == W32Errors.S_OK.intValue()) {
            return Optional.of(logicalPathOut.get());
        }
        if (hr == W32Errors.S_FALSE.intValue()) {
            return Optional.empty();
        }

        throw VssErrors.resolveVSS(strRes, strRes.getString("vsscomponent.getlogicalpath"), hr);
    }

    public int getNewTargetCount() {
        final AtomicInteger countOut = new AtomicInteger();
        final int hr = component.getNewTargetCount(countOut);
        if (W32Errors.FAILED(hr)) {
            throw error(hr, "vsscomponent.getnewtargetcount");
        }

        return countOut.get();
    }

    public int getPartialFileCount() {
        final AtomicInteger countOut = new AtomicInteger();
        final int hr = component.getPartialFileCount(countOut);
        if (W32Errors.FAILED(hr)) {
            throw error(hr, "vsscomponent.getpartialfilecount");
        }

        return countOut.get();
    }

    /**
     * The pre- and post-restore failure messages use the optional pattern, so a component without
     * a message returns empty rather than a string.
     */
    public Optional<String> getPostRestoreFailureMsg() {
        final AtomicReference<String> msgOut = new AtomicReference<>();
        final int hr = component.getPostRestoreFailureMsg(msgOut);
        if (hr == W32Errors.S_OK.intValue()) {
            return Optional.of(msgOut.get());
        }
        if (hr == W32Errors.S_FALSE.intValue()) {
            return Optional.empty();
        }

        throw error(hr, "vsscomponent.getpostrestorefailuremsg");
    }

    public Optional<String> getPreRestoreFailureMsg() {
        final AtomicReference<String> msgOut = new AtomicReference<>();
        final int hr = component.getPreRestoreFailureMsg(msgOut);
        if (hr == W32Errors.S_OK.intValue()) {
            return Optional.of(msgOut.get());
        }
        if (hr == W32Errors.S_FALSE.intValue()) {
            return Optional.empty();
        }

        throw error(hr, "vsscomponent.getprerestorefailuremsg");
    }

    public Optional<String> getPreviousBackupStamp() {
        final AtomicReference<String> stampOut = new AtomicReference<>();
        final int hr = component.getPreviousBackupStamp(stampOut);
        if (hr == W32Errors.S_OK.intValue()) {
            return Optional.of(stampOut.get());
        }
        if (hr == W32Errors.S_FALSE.intValue()) {
            return Optional.empty();
        }

        throw error(hr, "vsscomponent.getpreviousbackupstamp");
    }

    public Optional<String> getRestoreOptions() {
        final AtomicReference<String> optionsOut = new AtomicReference<>();
        final int hr = component.getRestoreOptions(optionsOut);
        if (hr == W32Errors.S_OK.intValue()) {
            return Optional.of(optionsOut.get());
        }
        if (hr == W32Errors.S_FALSE.intValue()) {
            return Optional.empty();
        }

        throw error(hr, "vsscomponent.getrestoreoptions");
    }

    public int getRestoreSubcomponentCount() {
        final AtomicInteger countOut = new AtomicInteger();
        final int hr = component.getRestoreSubcomponentCount(countOut);
        if (W32Errors.FAILED(hr)) {
            throw error(hr, "vsscomponent.getrestoresubcomponentcount");
        }

        return countOut.get();
    }

    /**
     * The restore target is returned only when the call did not fail; otherwise the exception
     * names the component by its path.
     */
    public VssRestoreTarget getRestoreTarget() {
        final AtomicReference<VssRestoreTarget> restoreTargetOut = new AtomicReference<>();
        final int hr = component.getRestoreTarget(restoreTargetOut);
        if (W32Errors.FAILED(hr)) {
            throw error(hr, "vsscomponent.getrestoretarget");
        }

        return restoreTargetOut.get();
    }

    /**
     * Unlike the optional getters, a false flag and an unset one look the same here: any
     * non-failing code returns the flag, which stays false if nothing was written.
     */
    public boolean isSelectedForRestore() {
        final AtomicBoolean selectedForRestoreOut = new AtomicBoolean();
        final int hr = component.isSelectedForRestore(selectedForRestoreOut);
        if (W32Errors.FAILED(hr)) {
            throw error(hr, "vsscomponent.isselectedforrestore");
        }

        return selectedForRestoreOut.get();
    }

    /**
     * Builds the text for error messages: logical path P and name N give P\N, a path with no name
     * gives P\-, and no path gives the name alone or an empty string.
     */
    private String errorPath() {
        Optional<String> componentName;
        // The component name is read first; if both lookups fail, both failures are logged.
        try {
            componentName = getComponentName();
        }
        catch (final VssException ex) {
            LOGGER.error(ex.getMessage(), ex);
            componentName = Optional.empty();
        }

        Optional<String> logicalPath;
        try {
            logicalPath = getLogicalPath();
        }
        catch (final VssException ex) {
            LOGGER.error(ex.getMessage(), ex);
            logicalPath = Optional.empty();
        }

        if (logicalPath.isPresent()) {
            return logicalPath.get() + "\\" + componentName.orElse("-");
        }

        return componentName.orElse("");
    }

    /**
     * Formats the resource message for errorKey with the component path, then lets
     * VssErrors.resolveVSS turn hr into the exception; callers throw the returned value.
     */
    private VssException error(int hr, final String errorKey) {
        return VssErrors.resolveVSS(
            strRes, MessageFormat.format(strRes.getString(errorKey), errorPath()), hr
        );
    }

    @Override
    public void close() {
        if (component != null) {
            try {
                LOGGER.debug("Releasing VSS component.");
                // Release goes through Win32Services with the raw handle rather than through the
                // wrapper object.
                win32.releaseComObject(component.getHandle());
            }
            finally {
                // Cleared in finally so a second close does nothing even when the release threw,
                // and the handle is never released twice.
                component = null;
            }
        }
    }

}
