package com.jalvelio.shared.utils;

import java.util.Map;

import org.springframework.http.HttpStatus;

/**
 * Writes raw HTTP/1.1 messages.
 */
public final class HttpUtils {

    private HttpUtils() {
    }

    /**
     * The status line and the headers of an answer, ended by the blank line, e.g.
     * "HTTP/1.1 401 Unauthorized\r\nContent-Length: 0\r\n\r\n".
     */
    public static String generateHttpResponse(HttpStatus status, Map<String, String> headers) {
        StringBuilder response = new StringBuilder("HTTP/1.1 ")
                .append(status.value()).append(' ').append(status.getReasonPhrase()).append("\r\n");
        headers.forEach((name, value) -> response.append(name).append(": ").append(value).append("\r\n"));
        return response.append("\r\n").toString();
    }
}
