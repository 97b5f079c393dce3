/*
 * Spring service that is registered only when AixCondition holds. Mounting and unmounting run
 * /usr/sbin/mount and /usr/sbin/umount through ShellProcessor, and each output line is logged at
 * debug level after a prefix taken from the string resources. Whether a device is mounted is found
 * by reading the native mount table through SystemInfo rather than running a command. Every
 * failure is logged with a localized message and rethrown as MountException, with the original
 * exception as the cause.
 */
package com.talrotro.mount.aix;

import com.jalvelio.common.StringResource;
import com.jalvelio.common.shell.ShellProcessor;
import com.jalvelio.config.AixCondition;
import com.talrotro.aix.LibCException;
import com.talrotro.aix.SystemInfo;
import com.talrotro.unix.mount.MountException;
import com.talrotro.unix.mount.MountService;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Conditional;
import org.springframework.stereotype.Service;

@Service
@Conditional(AixCondition.class)
public class AixMountServiceImpl implements MountService {
    private static final Logger LOGGER = LoggerFactory.getLogger(AixMountServiceImpl.class);

    private final ShellProcessor shellProcessor;
    private final StringResource strRes;

    private final String logPrefix;

    @Autowired
    public AixMountServiceImpl(ShellProcessor shellProcessor, StringResource strRes) {
        this.shellProcessor = shellProcessor;
        this.strRes = strRes;

        // The log prefix is looked up once, at construction, and reused for every command.
        logPrefix = strRes.getString("mount.shell.prefix");
    }

    @Override
    public void mount(String source, String target, String... flags) throws MountException {
        // Try-with-resources closes the output stream. Any exception from building, running or
        // reading the command becomes a MountException naming source and target.
        try (Stream<String> lines = shellProcessor.process(logPrefix, getMountCommand(source, target, flags)).lines()) {
            lines.forEach(line -> LOGGER.debug(MessageFormat.format("{0} {1}", logPrefix, line)));
        } catch (Exception ex) {
            final String errorMsg = strRes.format("mount.service.error.mounting", source, target);
            LOGGER.error(errorMsg, ex);
            throw new MountException(errorMsg, ex);
        }
    }

    @Override
    public void unmount(String mount) throws MountException {
        // Same handling as mount, except the error message names only the mount point.
        try (Stream<String> lines = shellProcessor.process(logPrefix, getUnmountCommand(mount)).lines()) {
            lines.forEach(line -> LOGGER.debug(MessageFormat.format("{0} {1}", logPrefix, line)));
        } catch (Exception ex) {
            final String errorMsg = strRes.format("mount.service.error.unmounting", mount);
            LOGGER.error(errorMsg, ex);
            throw new MountException(errorMsg, ex);
        }
    }

    @Override
    public boolean checkDeviceMounted(String devicePath) throws MountException {
        try {
            // A device counts as mounted only when a record's object string equals devicePath
            // exactly. Only LibCException is wrapped; other runtime errors pass through unchanged.
            return SystemInfo.getMountedFilesystems()
                .stream()
                .anyMatch(vm -> vm.getObject().equals(devicePath));
        } catch (LibCException ex) {
            final String errorMsg = strRes.format("mount.service.error.detecting.device.mounted.0", devicePath);
            LOGGER.error(errorMsg, ex);
            throw new MountException(errorMsg, ex);
        }
    }

    /**
     * Builds the argument list as mount, then the flags, then source and target. For example,
     * source "/dev/cd0", target "/mnt" and flags "-v", "cdrfs" give [/usr/sbin/mount, -v, cdrfs,
     * /dev/cd0, /mnt].
     */
    private String[] getMountCommand(String source, String target, String... flags) {
        final List<String> cmd = new ArrayList<>();
        cmd.add("/usr/sbin/mount");
        cmd.addAll(Arrays.asList(flags));
        cmd.add(source);
        cmd.add(target);

        LOGGER.debug("Executing {}", cmd);
        return cmd.toArray(new String[0]);
    }

    /**
     * Runs umount with the mount point as its only argument.
     */
    private String[] getUnmountCommand(String mount) {
        final String[] command = {
            "/usr/sbin/umount",
            mount
        };

        LOGGER.debug("Executing {}", Arrays.asList(command));
        return command;
    }
}
