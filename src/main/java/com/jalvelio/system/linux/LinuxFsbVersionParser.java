package com.jalvelio.system.linux;

import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Takes the major.minor version out of a distribution's own version text.
 */
public class LinuxFsbVersionParser {

    /**
     * A version at the start, as in os-release's VERSION="22.04.3 LTS (Jammy Jellyfish)" or
     * VERSION="8.6 (Ootpa)".
     */
    private static final Pattern LEADING_VERSION = Pattern.compile("^\\s*(\\d+\\.\\d+)");

    /**
     * The version after "release", as in "CentOS Linux release 7.9.2009 (Core)".
     */
    private static final Pattern RELEASE_VERSION = Pattern.compile("release\\s+(\\d+\\.\\d+)");

    private LinuxFsbVersionParser() {
    }

    public static Optional<String> parseUbuntu(String version) {
        return find(LEADING_VERSION, version);
    }

    public static Optional<String> parseRhel(String version) {
        return find(LEADING_VERSION, version);
    }

    public static Optional<String> parseCentos(String release) {
        return find(RELEASE_VERSION, release);
    }

    private static Optional<String> find(Pattern pattern, String text) {
        Matcher matcher = pattern.matcher(text);
        return matcher.find() ? Optional.of(matcher.group(1)) : Optional.empty();
    }
}
