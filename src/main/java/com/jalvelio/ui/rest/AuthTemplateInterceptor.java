package com.jalvelio.ui.rest;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.stereotype.Component;

/**
 * Adds the headers of a remote UI session to every request: the session's own headers and the
 * basic authorization of the account. Used only when the UI is remote.
 */
@Component
public class AuthTemplateInterceptor implements ClientHttpRequestInterceptor {

    /**
     * One header set for the lifetime of the bean. Every request sent through this interceptor
     * gets all of it.
     */
    private final HttpHeaders headers = new HttpHeaders();

    /**
     * The account of the remote session, given to the remote UI in the ACCOUNT_UID environment
     * variable.
     */
    public static String getAccountUID() {
        // Returns null when the variable is not set.
        return System.getenv("ACCOUNT_UID");
    }

    /**
     * The live header object is returned, so headers added through it apply to the following
     * requests.
     */
    public HttpHeaders getHeaders() {
        return headers;
    }

    /**
     * Sets "Authorization: Basic" of "user:password"; a null password is sent empty.
     */
    public void buildBasicAuthorizationHeader(String user, String password) {
        String credentials = user + ":" + (password == null ? "" : password);
        // set replaces any earlier Authorization value, so calling this again switches the
        // account.
        headers.set(HttpHeaders.AUTHORIZATION,
                "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
    }

    @Override
    public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution) throws IOException {
        // A header already on the request under the same name is replaced by the session's values.
        request.getHeaders().putAll(headers);
        return execution.execute(request, body);
    }
}
