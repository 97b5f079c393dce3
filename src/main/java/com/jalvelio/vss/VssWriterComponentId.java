package com.jalvelio.vss;

import com.jalvelio.vsstypes.VssComponentType;
import com.jalvelio.vsstypes.VssWriterId;

import java.util.Optional;

/**
 * Names one component of one VSS writer instance: the writer, the component type, its logical path
 * and name, and its caption when the writer gives one.
 */
public final class VssWriterComponentId {

    private final VssWriterId writerId;
    private final VssComponentType type;
    private final Optional<String> logicalPath;
    private final String name;
    private final Optional<String> caption;

    public VssWriterComponentId(VssWriterId writerId, VssComponentType type, Optional<String> logicalPath, String name,
                                Optional<String> caption) {
        this.writerId = writerId;
        this.type = type;
        this.logicalPath = logicalPath;
        this.name = name;
        this.caption = caption;
    }

    public VssWriterId getWriterId() {
        return writerId;
    }

    public VssComponentType getType() {
        return type;
    }

    public Optional<String> getLogicalPath() {
        return logicalPath;
    }

    public String getName() {
        return name;
    }

    /**
     * The caption on one line: line breaks and the spaces around them become one space.
     */
    public Optional<String> getSingleLineCaption() {
        // Trimmed first, so breaks at either end go away. Example: " First\r\n  second " becomes
        // "First second".
        return caption.map(c -> c.trim().replaceAll("\\s*[\\r\\n]+\\s*", " "));
    }

    /**
     * The component path as VSS shows it: "LogicalPath\Name", or the name alone.
     */
    @Override
    public String toString() {
        // A backslash joins path and name, for example logical path "A\B" and name "C" give
        // "A\B\C".
        return logicalPath.map(path -> path + "\\" + name).orElse(name);
    }
}
