package com.jalvelio.ui;

import com.jalvelio.common.StringResource;

import java.util.Arrays;

/**
 * A text of the UI, kept as a message key with its arguments or as a literal text, and put into
 * words only when it is shown.
 */
public final class UiText {

    private final String key;
    private final Object[] args;
    private final String literal;

    private UiText(String key, Object[] args, String literal) {
        this.key = key;
        this.args = args;
        this.literal = literal;
    }

    /**
     * The text of the message key, its {0}, {1}, ... filled with the arguments.
     */
    public static UiText resource(String key, Object... args) {
        // args is kept as passed, not copied, so changing the array later changes the text.
        return new UiText(key, args, null);
    }

    public static UiText literal(String text) {
        return new UiText(null, null, text);
    }

    public String toText(StringResource strRes) {
        if (key == null) {
            return literal;
        }
        // Only with arguments does the key go through format; with none it is looked up as is.
        return args.length == 0 ? strRes.getString(key) : strRes.format(key, args);
    }

    @Override
    public String toString() {
        // For logs, not users: key save.failed with argument 3 gives save.failed[3].
        return key == null ? literal : key + Arrays.toString(args);
    }
}
