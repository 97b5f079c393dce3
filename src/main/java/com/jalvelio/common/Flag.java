package com.jalvelio.common;

/**
 * An on/off switch given as a system property, e.g. {@code -Dcom.jalvelio.orarman.disable=true}.
 */
public final class Flag {

    private final String key;

    private Flag(String key) {
        this.key = key;
    }

    public static Flag withKey(String key) {
        return new Flag(key);
    }

    /**
     * Read on every call, so a property set while the program runs takes effect.
     */
    public boolean isEnabled() {
        // An unset property reads as null, which parseBoolean takes as false; only "true", in any
        // case, switches it on.
        return Boolean.parseBoolean(System.getProperty(key));
    }

    @Override
    public String toString() {
        return key;
    }
}
