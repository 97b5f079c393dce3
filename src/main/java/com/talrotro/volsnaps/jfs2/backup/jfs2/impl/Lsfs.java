/*
 * Runs lsfs for JFS2 and turns its colon-separated output into Jfs2Volume objects. Each data line
 * may be followed by an options line starting with "(". The loop keeps the pending data line until
 * its options line arrives or another data line replaces it, and parseLinePair builds a volume
 * only for local jfs2 entries. Any failure, including a malformed line, aborts the whole listing
 * with a Jfs2Exception.
 */
package com.talrotro.volsnaps.jfs2.backup.jfs2.impl;

import com.jalvelio.common.StringResource;
import com.jalvelio.common.shell.ShellProcessor;
import com.jalvelio.host.HostInfoService;
import com.talrotro.shared.util.StringUtil;
import com.talrotro.volsnaps.jfs2.backup.jfs2.Jfs2Exception;
import com.talrotro.volsnaps.jfs2.backup.jfs2.Jfs2Volume;

import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Helper class for parsing of information about JFS2 file systems (mounted or not) using the <tt>lsfs</tt> command.
 */
class Lsfs {

    private final ShellProcessor shellProcessor;
    private final StringResource strRes;

    Lsfs(ShellProcessor shellProcessor, StringResource strRes) {
        this.shellProcessor = shellProcessor;
        this.strRes = strRes;
    }

    @SuppressWarnings("squid:S134")
    List<Jfs2Volume> getJfs2Filesystems() throws Jfs2Exception {
        String logPrefix = "[LSFS]";
        List<Jfs2Volume> filesystems = new ArrayList<>();
        // The output is collected into a list first so that every line can be logged at debug
        // level before parsing.
        try (final Stream<String> linesStream = shellProcessor.process(logPrefix, getLsfsCommand()).lines()) {
            List<String> lines = linesStream.collect(Collectors.toList());
            lines.forEach(line -> HostInfoService.LOGGER.debug(MessageFormat.format("{0} {1}", logPrefix, line)));

            // Holds a data line that is still waiting for its options line; null means nothing is
            // pending.
            String previousLine = null;
            for (String line : lines) {
                String trimmedLine = line.trim();
                if (trimmedLine.startsWith("#")) {
                    continue;
                }
                // An options line completes the pending pair. An options line that arrives with
                // nothing pending is skipped.
                if (trimmedLine.startsWith("(")) {
                    if (previousLine != null) {
                        parseLinePair(previousLine, trimmedLine).ifPresent(filesystems::add);
                        previousLine = null;
                    }
                    continue;
                }
                if (previousLine != null) {
                    // Line has no corresponding second line with options - just parse first line
                    parseLinePair(previousLine, "").ifPresent(filesystems::add);
                }
                previousLine = trimmedLine;
            }
            if (previousLine != null) {
                // Last line has no corresponding second line with options - just parse first line
                parseLinePair(previousLine, "").ifPresent(filesystems::add);
            }
            return filesystems;
        }
        catch (Exception ex) {
            // Catching Exception also covers runtime errors from parseLinePair, such as a line
            // with fewer than six fields. One bad line therefore fails the whole call instead of
            // being skipped.
            String errorMsg = strRes.getString("jfs2.error.listing.filesystems");
            HostInfoService.LOGGER.error(errorMsg, ex);
            throw new Jfs2Exception(errorMsg, ex);
        }
    }

    private String[] getLsfsCommand() {
        // The -v jfs2 argument limits the listing to JFS2 entries; parseLinePair still checks the
        // type field itself.
        String[] command = {
                "/usr/sbin/lsfs", "-cq", "-v", "jfs2"
        };
        HostInfoService.LOGGER.debug("Executing {}", Arrays.asList(command));
        return command;
    }

    private Optional<Jfs2Volume> parseLinePair(String line1, String line2) {
        // Fields are read by position: 0 is the mount point, 1 the device, 2 the vfs type, 3 the
        // node and 5 the size, while field 4 is unused. For example,
        // "/home:/dev/hd1:jfs2::home:262144" has a blank node and gives a volume for /dev/hd1 at
        // /home with 262144 blocks.
        List<String> line1Fields = StringUtil.split(line1, ':');
        String mountPoint = line1Fields.get(0);
        String device = line1Fields.get(1);
        String vfs = line1Fields.get(2); // filesystem type
        String nodeName = line1Fields.get(3); // nodename (filesystem is mounted from nfs client on nodename) or blank (local)
        String size = line1Fields.get(5);
        // Only local jfs2 filesystems are kept; a remote one with a node name, or any other type,
        // yields empty without an error.
        if (nodeName.isEmpty() && "jfs2".equals(vfs)) {
            long sizeBlocks;
            try {
                // A non-numeric size is logged and skips only this entry, unlike a short line,
                // which throws.
                sizeBlocks = Long.parseLong(size);
            } catch (NumberFormatException ex) {
                HostInfoService.LOGGER.error(strRes.format("jfs2.error.parsing.lsfs.output.for.0", mountPoint));
                return Optional.empty();
            }
            // The check is a case-insensitive substring match on the options text. An empty second
            // line, passed when no options line followed, always gives false.
            boolean internalSnapshotSupported = line2.toLowerCase().contains("isnapshot yes");
            return Optional.of(new Jfs2Volume(device, Paths.get(mountPoint), sizeBlocks, internalSnapshotSupported));
        } else {
            return Optional.empty();
        }
    }
}
