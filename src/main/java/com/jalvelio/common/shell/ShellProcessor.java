package com.jalvelio.common.shell;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Runs the host's commands.
 */
@Component
public class ShellProcessor {
    private static final Logger LOGGER = LoggerFactory.getLogger(ShellProcessor.class);

    /**
     * Runs the command to its end and gives its standard output; its error output is logged, each
     * line after the prefix.
     *
     * @throws IOException when the command cannot start or ends with an exit code other than 0; the
     *                     message then holds the command's error output
     */
    public BufferedReader process(String logPrefix, String[] command) throws IOException, InterruptedException {
        Process process = new ProcessBuilder(command).start();
        // Closing the command's input at once means a command that reads input gets end of input
        // instead of waiting.
        process.getOutputStream().close();
        // The error output is read beside the standard output, so that neither pipe fills up and
        // stops the command.
        CompletableFuture<String> errorOutput = CompletableFuture.supplyAsync(() -> read(process.getErrorStream()));
        // Reads until the command closes its output, so this returns only near the command's end.
        String output = read(process.getInputStream());
        // Waits only after both pipes are drained; waiting first could hang on a full pipe.
        int exitCode = process.waitFor();
        // Joins the error reader from the common ForkJoinPool; a read failure there comes out as a
        // CompletionException.
        String error = errorOutput.join();
        error.lines().forEach(line -> LOGGER.debug("{} {}", logPrefix, line));
        if (exitCode != 0) {
            // On failure only the error output goes into the message; the standard output is
            // dropped.
            throw new IOException(Arrays.asList(command) + " ended with exit code " + exitCode + ": " + error.trim());
        }
        return new BufferedReader(new StringReader(output));
    }

    private static String read(InputStream in) {
        try (InputStream stream = in) {
            // Decoded with the platform's default charset.
            return new String(stream.readAllBytes(), Charset.defaultCharset());
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }
}
