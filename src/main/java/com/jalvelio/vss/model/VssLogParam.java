package com.jalvelio.vss.model;

import com.jalvelio.common.StringResource;

import java.util.UUID;

/**
 * Formats the details of a VSS writer for the log and for issues.
 */
public class VssLogParam {

    /**
     * What the formatter reads of a writer status.
     */
    public interface StatusAdapter {

        UUID getClassId();

        UUID getInstanceId();

        String getWriterName();

        String getWriterStateText(StringResource strRes);
    }

    private VssLogParam() {
    }

    public static String toFormattedString(StatusAdapter status, StringResource strRes) {
        // The message takes four arguments in this order: writer name, class id, instance id,
        // state text; UUIDs print in their standard hyphenated form.
        return strRes.format("vss.writer.detail.0.1.2.3", status.getWriterName(), status.getClassId().toString(),
            status.getInstanceId().toString(), status.getWriterStateText(strRes));
    }
}
