package com.jalvelio.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The program's texts, read from the message bundle com/jalvelio/common/messages.properties.
 * Texts that take arguments use {@link MessageFormat} patterns ({0}, {1}, ...).
 */
public class StringResource {

    private static final Logger LOGGER = LoggerFactory.getLogger(StringResource.class);

    private static final String BUNDLE = "messages.properties";

    /**
     * Holds no texts: every key reads as itself. For code paths whose messages are never shown.
     */
    public static final StringResource UNUSED = new StringResource(new Properties());

    private final Properties texts;

    /**
     * Reads the message bundle from the class path.
     */
    public StringResource() {
        // A missing or unreadable bundle fails here, when the object is made, not at the first
        // lookup.
        this(load());
    }

    private StringResource(Properties texts) {
        this.texts = texts;
    }

    private static Properties load() {
        Properties properties = new Properties();
        // A relative resource name resolves against this class's package, com/jalvelio/common.
        try (InputStream in = StringResource.class.getResourceAsStream(BUNDLE)) {
            if (in == null) {
                throw new IllegalStateException("message bundle not found: " + BUNDLE);
            }
            // Read as UTF-8; Properties.load on a raw stream would read ISO-8859-1 and garble
            // non-Latin texts.
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                properties.load(reader);
            }
        } catch (IOException ex) {
            throw new UncheckedIOException("could not read message bundle " + BUNDLE, ex);
        }
        return properties;
    }

    /**
     * The text of the key; a key missing from the bundle is logged and returned as it is.
     */
    public String getString(String key) {
        String text = texts.getProperty(key);
        if (text == null) {
            // UNUSED holds no texts at all, so a warning for it would fire on every key.
            if (this != UNUSED) {
                LOGGER.warn("No text for message key {}", key);
            }
            return key;
        }
        return text;
    }

    /**
     * The text of the key with its {0}-style arguments filled in.
     */
    public String format(String key, Object... args) {
        // MessageFormat treats single quotes as escapes, so a text needs '' for one apostrophe; a
        // missing key becomes the pattern itself.
        return new MessageFormat(getString(key)).format(args);
    }
}
