/*
 * Holds names and patterns shared by the RMAN backup code: template resource names, name patterns
 * for tablespace, control file and SPFILE pieces, and the backup tags.
 */
package com.jalvelio.orarman.backup;

import java.util.regex.Pattern;

public class RmanScripts {
    /**
     * Used with matches(), the surrounding .* turns each pattern into a case-insensitive contains
     * check, so "DB_TSPACE-USERS" matches.
     */
    public static final Pattern TABLESPACE_PATTERN = Pattern.compile(".*_tspace-.*", Pattern.CASE_INSENSITIVE);
    public static final Pattern CONTROLFILE_PATTERN = Pattern.compile(".*_controlfile_.*", Pattern.CASE_INSENSITIVE);
    public static final Pattern SPFILE_PATTERN = Pattern.compile(".*_spfile_.*", Pattern.CASE_INSENSITIVE);
    public static final String LAST_SECTION_PREFIX = "_";
    public static final String DUMP_SCRIPT_RESOURCE = "dump.rman";
    public static final String CLEANUP_SCRIPT_RESOURCE = "cleanup.rman";

    public enum Tag {
        SYSTEM_TABLESPACE("Talrotro_System"),
        TABLESPACES("Talrotro_Tablespaces"),
        ARCHIVED_LOGS("Talrotro_Archived_Logs"),
        CONTROLFILE("Talrotro_Controlfile"),
        SPFILE("Talrotro_SPFile");

        private String tagName;

        Tag(String tagName) {
            this.tagName = tagName;
        }

        public String getTagName() {
            return tagName;
        }
    }
}
