package com.talrotro.telemetry;

import java.util.regex.Pattern;

/**
 * Makes request paths groupable as dependency names: path segments that are ids (GUIDs or numbers)
 * become placeholders, and the query is dropped.
 */
public final class TelemetryPathSanitizer {

    private static final Pattern GUID = Pattern.compile(
            "[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}");
    private static final Pattern NUMBER = Pattern.compile("[0-9]+");

    private TelemetryPathSanitizer() {
    }

    /**
     * For example "/api/account/1b4e28ba-2fa1-11d2-883f-0016d3cca427/items/42?x=1" gives
     * "/api/account/{guid}/items/{n}".
     */
    public static String getSanitizedPath(String requestPath) {
        // A null path becomes "", which comes out of the split and join below as "".
        String path = requestPath == null ? "" : requestPath;
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        // The limit of -1 keeps trailing empty segments, so a trailing slash survives the join:
        // "/a/" gives ["", "a", ""] and then "/a/" again.
        String[] segments = path.split("/", -1);
        for (int i = 0; i < segments.length; i++) {
            // matches() needs the whole segment, so segments such as "v2" or "42a" stay unchanged.
            if (GUID.matcher(segments[i]).matches()) {
                segments[i] = "{guid}";
            } else if (NUMBER.matcher(segments[i]).matches()) {
                segments[i] = "{n}";
            }
        }
        return String.join("/", segments);
    }
}
