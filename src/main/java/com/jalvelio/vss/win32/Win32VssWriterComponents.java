/*
 * Wraps the native list of components that one VSS writer reports and hands out each component as
 * a Win32VssWriterComponent that owns its own handle. The writer's identity is read once from the
 * native object and cached. It also labels error messages with the writer's class id. Closing this
 * wrapper releases the list; components already handed out are closed by their callers.
 */
package com.jalvelio.vss.win32;

import com.jalvelio.common.StringResource;
import com.jalvelio.vsstypes.VssException;
import com.jalvelio.vsstypes.VssWriterId;
import com.sun.jna.platform.win32.W32Errors;

import java.text.MessageFormat;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class Win32VssWriterComponents implements AutoCloseable {

    private static final Logger LOGGER = LoggerFactory.getLogger(Win32VssWriterComponents.class);

    private final StringResource strRes;
    private final Win32Services win32;

    private VssWriterComponentsExt components;
    /**
     * Cached writer identity; null until getWriterId first succeeds.
     */
    private VssWriterId writerId;

    Win32VssWriterComponents(StringResource strRes, Win32Services win32, VssWriterComponentsExt components) {
        this.strRes = strRes;
        this.win32 = win32;

        this.components = components;
    }

    public int getComponentCount() {
        final AtomicInteger countOut = new AtomicInteger();
        final int hr = components.getComponentCount(countOut);
        if (W32Errors.FAILED(hr)) {
            throw error(hr, "vsswritercomponents.getcomponentcount");
        }

        return countOut.get();
    }

    /**
     * Each call wraps the handle returned by a new native call, so calling it twice for one index
     * yields two wrappers; the caller owns and must close each result.
     */
    public Win32VssWriterComponent getComponent(int index) {
        final AtomicLong componentOut = new AtomicLong();
        final int hr = components.getComponent(index, componentOut);
        if (W32Errors.FAILED(hr)) {
            throw error(hr, "vsswritercomponents.getcomponent");
        }

        final VssWriterComponentExt component = new VssWriterComponentExt(win32, componentOut.get());
        return new Win32VssWriterComponent(strRes, win32, component);
    }

    public VssWriterId getWriterId() {
        if (writerId == null) {
            final AtomicReference<UUID> instanceIdOut = new AtomicReference<>();
            final AtomicReference<UUID> classIdOut = new AtomicReference<>();
            final int hr = components.getWriterInfo(instanceIdOut, classIdOut);

            if (W32Errors.FAILED(hr)) {
                // Raised without going through error, because errorPath calls getWriterId, which
                // would recurse if this failure went through error.
                throw VssErrors.resolveVSS(strRes, strRes.getString("vsswritercomponents.getwriterinfo"), hr);
            }
            else {
                // VssWriterId takes the class id first, the reverse of the order in which
                // getWriterInfo fills them.
                writerId = new VssWriterId(classIdOut.get(), instanceIdOut.get());
            }
        }

        return writerId;
    }

    public UUID getInstanceId() {
        return getWriterId().getInstanceId();
    }

    public UUID getClassId() {
        return getWriterId().getClassId();
    }

    /**
     * Labels errors with the writer's class id, or an empty string when the id cannot be read;
     * that failure is logged rather than thrown.
     */
    private String errorPath() {
        Optional<VssWriterId> writerId;
        try {
            writerId = Optional.of(getWriterId());
        }
        catch (final VssException ex) {
            LOGGER.error(ex.getMessage(), ex);
            writerId = Optional.empty();
        }

        if (writerId.isPresent()) {
            return writerId.get().getClassId().toString();
        }

        return "";
    }

    private VssException error(final int hr, final String errorKey) {
        return VssErrors.resolveVSS(
            strRes, MessageFormat.format(strRes.getString(errorKey), errorPath()), hr
        );
    }

    @Override
    public void close() {
        if (components != null) {
            try {
                LOGGER.debug("Releasing VSS writer components.");
                // Released through the wrapper's own release rather than Win32Services, and nulled
                // in finally so repeated close calls do nothing.
                components.release();
            }
            finally {
                components = null;
            }
        }
    }

}
