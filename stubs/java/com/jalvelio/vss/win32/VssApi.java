package com.jalvelio.vss.win32;

import java.util.Optional;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the entry points of vssapi.dll that create the VSS COM objects, on the stand-in
 * Windows host of Win32Services. Each returns an HRESULT and writes the handle of the new object.
 */
public class VssApi {

    private final Win32Services host;

    VssApi(Win32Services host) {
        this.host = host;
    }

    public int createVssBackupComponents(AtomicLong outHandle) {
        // Never fails here, where vssapi.dll returns E_ACCESSDENIED to callers without
        // administrator rights.
        outHandle.set(Win32Services.register(new VssBackupComponents.Session(host)));
        return VssBackupComponents.S_OK;
    }

    /**
     * Reads a writer metadata document, as VssExamineWriterMetadata.saveAsXML wrote it.
     */
    public int createVssExamineWriterMetadata(String xml, AtomicLong outHandle) {
        Optional<VssExamineWriterMetadata.Writer> writer = VssExamineWriterMetadata.Writer.parse(xml);
        if (!writer.isPresent()) {
            return VssBackupComponents.VSS_E_INVALID_XML_DOCUMENT;
        }
        outHandle.set(Win32Services.register(writer.get()));
        return VssBackupComponents.S_OK;
    }
}
