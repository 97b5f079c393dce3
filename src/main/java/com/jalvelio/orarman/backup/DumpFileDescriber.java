/*
 * Turns a BackupJobFile into a human-readable label taken from the string resources. Datafiles are
 * labelled by tablespace name. Control files and backup pieces are told apart by matching their
 * RMAN tag against the known RmanScripts tags. Any combination that is not matched falls through
 * to the "unexpected" label.
 */
package com.jalvelio.orarman.backup;

import com.jalvelio.common.StringResource;
import com.jalvelio.orarman.interop.BackupJobFile;

//todo: localize files
class DumpFileDescriber {
    private final StringResource strRes;

    public DumpFileDescriber(StringResource strRes) {
        this.strRes = strRes;
    }

    public String describe(BackupJobFile backupJobFile) {
        String tag = backupJobFile.getTag();
        // A null tag becomes an empty string so that tagMatches can call toUpperCase on it without
        // failing.
        tag = tag == null ? "" : tag;

        switch (backupJobFile.getFileType()) {
            case DATAFILE:
                // When the file has no tablespace name, the localized "unknown" text is inserted
                // in its place.
                return strRes.format("orarman.dumper.datafile", backupJobFile.getTablespaceName().orElse(rez("orarman.dumper.unknown")));
            case CONTROLFILE:
                if (tagMatches(tag, RmanScripts.Tag.SYSTEM_TABLESPACE)) {
                    return rez("orarman.dumper.systemcontrolfile");
                } else {
                    return rez("orarman.dumper.controlfile");
                }
            // Checks run in order: a tag containing both the archived-log and spfile tag names is
            // labelled as an archived-log piece. A piece matching none of them leaves the switch
            // and gets the unexpected label.
            case PIECE:
                if (tagMatches(tag, RmanScripts.Tag.ARCHIVED_LOGS)) {
                    return rez("orarman.dumper.archivedlog.piece");
                }
                if (tagMatches(tag, RmanScripts.Tag.SPFILE)) {
                    return rez("orarman.dumper.spfile.piece");
                }
                if (tagMatches(tag, RmanScripts.Tag.SYSTEM_TABLESPACE)) {
                    return rez("orarman.dumper.systembspiece");
                }
        }

        return rez("orarman.dumper.unexpected");
    }

    private boolean tagMatches(String tagValue, RmanScripts.Tag tag) {
        // This is a case-insensitive substring test, so a tag such as "x_<TAGNAME>_1" matches when
        // the tag name appears anywhere in it.
        return tagValue.toUpperCase().contains(tag.getTagName().toUpperCase());
    }

    private String rez(String key) {
        return strRes.getString(key);
    }
}
