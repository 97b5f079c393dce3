package com.jalvelio.vss.win32;

import com.jalvelio.common.StringResource;

/**
 * The states of a VSS writer (VSS_WRITER_STATE) that a backup or restore meets.
 */
public enum VssWriterState {
    /**
     * The codes are the native VSS_WRITER_STATE values. They skip numbers because only these
     * states are listed, so ordinal() never equals getCode().
     */
    VSS_WS_STABLE(1, "vss.writer.state.stable"),
    VSS_WS_WAITING_FOR_BACKUP_COMPLETE(5, "vss.writer.state.waiting.for.backup.complete"),
    VSS_WS_FAILED_AT_PREPARE_BACKUP(7, "vss.writer.state.failed.at.prepare.backup"),
    VSS_WS_FAILED_AT_PRE_RESTORE(13, "vss.writer.state.failed.at.pre.restore"),
    VSS_WS_FAILED_AT_POST_RESTORE(14, "vss.writer.state.failed.at.post.restore");

    private final int code;
    private final String textKey;

    VssWriterState(int code, String textKey) {
        this.code = code;
        this.textKey = textKey;
    }

    public int getCode() {
        return code;
    }

    /**
     * The state's text with its code, such as "[1] Stable".
     */
    public String getWriterStateText(StringResource strRes) {
        return "[" + code + "] " + strRes.getString(textKey);
    }
}
