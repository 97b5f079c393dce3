package com.jalvelio.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.jalvelio.common.databind.ObjectMapperFactory;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

/**
 * The tests' HTTP calls to an in-process service on 127.0.0.1, with JSON bodies written and read by
 * the DTOs' ObjectMapper.
 */
public final class ServiceClient {

    private static final ObjectMapper MAPPER = new ObjectMapperFactory().createMapper();

    /**
     * One client per instance, reused for every request on this port.
     */
    private final HttpClient client = HttpClient.newHttpClient();
    private final int port;

    /**
     * For a port taken from webserver.json instead of from a running service.
     */
    public ServiceClient(int port) {
        this.port = port;
    }

    public ServiceClient(ServiceApp.Running service) {
        this(service.getPort());
    }

    /**
     * GETs the path, asserts 200 (with the body as message) and reads the body.
     */
    public JsonNode get(String path) throws Exception {
        HttpResponse<String> response = send(HttpRequest.newBuilder(uri(path)));
        // The body is the assertion message, so a failure shows the service's error text.
        assertEquals(200, response.statusCode(), response.body());
        return MAPPER.readTree(response.body());
    }

    /**
     * POSTs the body as JSON, asserts 200 (with the body as message) and reads the answer.
     */
    public JsonNode post(String path, Object body) throws Exception {
        HttpResponse<String> response = send("POST", path, body);
        assertEquals(200, response.statusCode(), response.body());
        return MAPPER.readTree(response.body());
    }

    /**
     * Sends the body as JSON with the method, whatever the answer.
     */
    public HttpResponse<String> send(String method, String path, Object body) throws Exception {
        // The body is always serialised to JSON, even for methods that usually send none.
        return send(HttpRequest.newBuilder(uri(path)).header("Content-Type", "application/json")
                .method(method, HttpRequest.BodyPublishers.ofString(MAPPER.writeValueAsString(body))));
    }

    public HttpResponse<String> send(HttpRequest.Builder request) throws Exception {
        return client.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    public URI uri(String path) {
        return URI.create("http://127.0.0.1:" + port + "/" + path);
    }
}
