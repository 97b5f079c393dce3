package com.jalvelio.ui;

import com.jalvelio.ui.rest.RestEndPoint;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

/**
 * Calls the service by paths relative to its base URI, such as "oracle-rman/servers". The base
 * URI is asked of the end point on every call, so a service that moved is followed. Client errors
 * reach the caller as the RestTemplate throws them.
 */
@Component
public class RestService {

    private final RestTemplate restTemplate;
    private final RestEndPoint restEndPoint;

    @Autowired
    public RestService(RestTemplate restTemplate, RestEndPoint restEndPoint) {
        this.restTemplate = restTemplate;
        this.restEndPoint = restEndPoint;
    }

    /**
     * uriVariables fill the {placeholders} in url in order, as RestTemplate expands them.
     */
    public <T> T getForObject(String url, Class<T> responseType, Object... uriVariables) {
        return restTemplate.getForObject(absolute(url), responseType, uriVariables);
    }

    public <T> ResponseEntity<T> getForEntity(String url, Class<T> responseType, Object... uriVariables) {
        return restTemplate.getForEntity(absolute(url), responseType, uriVariables);
    }

    public <T> ResponseEntity<T> postForEntity(String url, Object request, Class<T> responseType, Object... uriVariables) {
        return restTemplate.postForEntity(absolute(url), request, responseType, uriVariables);
    }

    public void put(String url, Object request, Object... uriVariables) {
        restTemplate.put(absolute(url), request, uriVariables);
    }

    public void delete(String url, Object... uriVariables) {
        restTemplate.delete(absolute(url), uriVariables);
    }

    private String absolute(String url) {
        return restEndPoint.getBaseUri() + "/" + url;
    }
}
