package com.talrotro.aix;

import com.jalvelio.common.shell.ShellProcessor;
import com.sun.jna.NativeLibrary;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The stand-in AIX host of the tests: a data folder (etc/filesystems, etc/mnttab, etc/systemcfg,
 * dev/), the libc shim of stubs/native answering mntctl, getsystemcfg and lpar_get_info from it, and
 * the commands of stubs/bin running on it in place of /usr/sbin's.
 */
public class StandInAixHost {

    /**
     * Resolved against the working folder once, so commands run the same wherever the child
     * starts.
     */
    private static final Path BIN = Paths.get("stubs/bin").toAbsolutePath();
    /**
     * Loaded globally, the shim answers the calls that the process's libc lacks; held here, since
     * JNA unloads a library that nothing refers to.
     */
    private static final NativeLibrary SHIM =
        NativeLibrary.getInstance(Paths.get("stubs/native/build/libaixlibc.so").toAbsolutePath().toString());

    public final Path root;
    /**
     * The commands run through {@link #shellProcessor()}, as the code named them.
     */
    public final List<String> commands = new ArrayList<>();

    public StandInAixHost(Path root) throws IOException {
        this.root = root;
        Files.createDirectories(root.resolve("etc"));
        Files.createDirectories(root.resolve("dev"));
        // Both tables start empty, so the host has no file systems until addJfs2 or append adds
        // them.
        Files.writeString(etc("filesystems"), "");
        Files.writeString(etc("mnttab"), "");
        // The shim reads the root from this process's environment; overwrite is 1, so the last
        // host made wins.
        com.sun.jna.platform.unix.LibC.INSTANCE.setenv("AIX_STUB_ROOT", root.toString(), 1);
    }

    public Path etc(String name) {
        return root.resolve("etc").resolve(name);
    }

    public void append(String etcFile, String text) throws IOException {
        Files.writeString(etc(etcFile), text, StandardOpenOption.APPEND, StandardOpenOption.CREATE);
    }

    /**
     * Makes a JFS2 file system on the device and mounts it at fs/NAME.
     */
    public Path addJfs2(String name, String device, long sizeBlocks, boolean internalSnapshots) throws IOException {
        Path mountPoint = Files.createDirectories(root.resolve("fs").resolve(name));
        // One stanza per file system; isnapshot says whether internal snapshots are allowed, and
        // size is in blocks.
        append("filesystems", mountPoint + ":\n\tdev = " + device + "\n\tvfs = jfs2\n\tsize = " + sizeBlocks
            + "\n\tisnapshot = " + (internalSnapshots ? "yes" : "no") + "\n\tmount = true\n\n");
        // The mnttab line is what makes the file system count as mounted.
        append("mnttab", device + " " + mountPoint + " jfs2 rw\n");
        return mountPoint;
    }

    /**
     * Runs /usr/sbin/NAME as stubs/bin/NAME on this host's data.
     */
    public ShellProcessor shellProcessor() {
        return new ShellProcessor() {
            @Override
            public BufferedReader process(String logPrefix, String[] command) throws IOException, InterruptedException {
                // The command is recorded as the code gave it, before it is rewritten.
                commands.add(String.join(" ", command));
                // env passes the root to the child; only the file name of command[0] is kept, so
                // /usr/sbin/snapshot runs stubs/bin/snapshot.
                List<String> run = new ArrayList<>(List.of("env", "AIX_STUB_ROOT=" + root,
                    BIN.resolve(Paths.get(command[0]).getFileName()).toString()));
                run.addAll(Arrays.asList(command).subList(1, command.length));
                return super.process(logPrefix, run.toArray(new String[0]));
            }
        };
    }
}
