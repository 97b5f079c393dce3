// Stand-in for the COM object IVssExamineWriterMetadata: the metadata of one writer of the stand-in
// host, read from its JSON writer metadata document (the stand-in's form of the writer's XML).
package com.jalvelio.vss.win32;

import com.jalvelio.vsstypes.VssComponentType;
import com.jalvelio.vsstypes.VssUsageType;
import com.jalvelio.vsstypes.VssWriterMetadataRestoreMethod;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The stand-in writers declare no restore method, so they have no alternate location mappings.
 */
public class VssExamineWriterMetadata {

    static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * A writer metadata document.
     */
    public static class Writer {
        public String name;
        public UUID classId;
        public UUID instanceId;
        public VssUsageType usage = VssUsageType.VSS_UT_USERDATA;
        public int backupSchema;
        public List<Component> components = new ArrayList<>();
        public List<FileDescriptor> excludeFiles = new ArrayList<>();

        static Optional<Writer> parse(String json) {
            try {
                return Optional.of(MAPPER.readValue(json, Writer.class));
            } catch (JsonProcessingException ex) {
                return Optional.empty();
            }
        }

        String toJson() {
            try {
                return MAPPER.writeValueAsString(this);
            } catch (JsonProcessingException ex) {
                throw new UncheckedIOException(ex);
            }
        }
    }

    /**
     * A component of a writer, with the files it is made of.
     */
    public static class Component {
        public VssComponentType type = VssComponentType.VSS_CT_FILEGROUP;
        public String logicalPath;
        public String name;
        public String caption;
        public boolean selectable = true;
        public boolean selectableForRestore = true;
        public List<FileDescriptor> files = new ArrayList<>();
        public List<FileDescriptor> databaseFiles = new ArrayList<>();
        public List<FileDescriptor> databaseLogFiles = new ArrayList<>();
        public List<Dependency> dependencies = new ArrayList<>();
    }

    /**
     * The files matching the file spec in the folder at the path, and in its subfolders when
     * recursive.
     */
    public static class FileDescriptor {
        public String path;
        public String fileSpec = "*";
        public boolean recursive;
        public String alternateLocation;
        public int backupTypeMask;
    }

    /**
     * A component of another writer that a component depends on.
     */
    public static class Dependency {
        public UUID writerId;
        public String logicalPath;
        public String componentName;
    }

    private final long handle;
    private Writer writer;

    public VssExamineWriterMetadata(Win32Services win32, long handle) {
        this.handle = handle;
        this.writer = Win32Services.lookup(handle);
    }

    public long getHandle() {
        return handle;
    }

    public int getIdentity(AtomicReference<VssWriterIdentity> out) {
        out.set(new VssWriterIdentity(writer.name, writer.classId, writer.instanceId, writer.usage));
        return VssBackupComponents.S_OK;
    }

    public int getFileCounts(AtomicReference<VssWriterFileCounts> out) {
        out.set(new VssWriterFileCounts(writer.components.size(), writer.excludeFiles.size()));
        return VssBackupComponents.S_OK;
    }

    public int getAlternateLocationMapping(int index, AtomicLong out) {
        return VssBackupComponents.E_INVALIDARG;
    }

    public int getRestoreMethod(AtomicReference<VssWriterMetadataRestoreMethod> out) {
        return VssBackupComponents.S_FALSE;
    }

    public int getBackupSchema(AtomicInteger out) {
        out.set(writer.backupSchema);
        return VssBackupComponents.S_OK;
    }

    public int getComponent(int index, AtomicLong out) {
        return VssBackupComponents.item(writer.components, index, out);
    }

    public int getExcludeFile(int index, AtomicLong out) {
        return VssBackupComponents.item(writer.excludeFiles, index, out);
    }

    /**
     * Gives the JSON of the Writer fields, where IVssExamineWriterMetadata::SaveAsXML gives the
     * writer's XML; loadFromXML reads that same JSON and keeps the previous writer when parsing
     * fails.
     */
    public int saveAsXML(AtomicReference<String> out) {
        out.set(writer.toJson());
        return VssBackupComponents.S_OK;
    }

    public int loadFromXML(String xml) {
        Optional<Writer> loaded = Writer.parse(xml);
        if (!loaded.isPresent()) {
            return VssBackupComponents.VSS_E_INVALID_XML_DOCUMENT;
        }
        writer = loaded.get();
        return VssBackupComponents.S_OK;
    }
}
