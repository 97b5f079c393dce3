/*
 * Builds a Spring RestTemplate for one endpoint, configured for either a remote or a local server.
 * For remote endpoints the default request factory is replaced by a pooled Apache HttpClient that
 * uses a TLS context built from KeyStoreUtils, a keep-alive strategy and two-minute timeouts.
 * Every template then gets the shared message converters, an interceptor chain from
 * getInterceptors and values-only URI encoding. In remote UI mode the chain starts with the given
 * auth interceptor, which is first filled from the SESSION_HEADERS environment variable and given
 * a basic authorization header. Any failure during creation surfaces as
 * RestTemplateCreationException.
 */
package com.jalvelio.ui.rest;

import com.jalvelio.shared.utils.KeyStoreUtils;
import com.jalvelio.shared.utils.RestUtils;
import com.jalvelio.ui.RemoteUI;
import com.jalvelio.ui.UiPreconditions;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Splitter;

import java.awt.Toolkit;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.swing.SwingUtilities;

import org.apache.http.HeaderElement;
import org.apache.http.HeaderElementIterator;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.ConnectionKeepAliveStrategy;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.message.BasicHeaderElementIterator;
import org.apache.http.protocol.HTTP;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.DefaultUriBuilderFactory;

public class RestTemplateFactory {

    private static final Logger LOGGER = LoggerFactory.getLogger(RestTemplateFactory.class);

    /**
     * Create a new RestTemplate instance based on the specified parameters
     */
    public RestTemplate create(RestEndPoint restEndPoint, ObjectMapper objectMapper,
            AuthTemplateInterceptor restTemplateInterceptor) {
        try {
            RestTemplate template = new RestTemplate();

            // Local endpoints keep RestTemplate's default request factory, so the TLS, pooling and
            // timeout settings below apply only to remote ones.
            if(restEndPoint.isRemote()) {
                // Give the remote server two minutes to respond to a request ...
                final int longTimeoutInMS = (int)TimeUnit.MINUTES.toMillis(2);

                final HostnameVerifier hostnameVerifier = SSLConnectionSocketFactory.getDefaultHostnameVerifier();

                final KeyStore keyStore = KeyStoreUtils.initKeyStore();
                final SSLContext sslContext = SSLContext.getInstance("TLS");
                // Key managers and trust managers both come from the same keystore, so it holds
                // this client's own credentials as well as the certificates it trusts.
                sslContext.init(KeyStoreUtils.getKeyManagers(keyStore), KeyStoreUtils.getTrustManagers(keyStore), new SecureRandom());
                final SSLConnectionSocketFactory csf = new SSLConnectionSocketFactory(sslContext, hostnameVerifier);

                // Only the "https" scheme is registered, so this pool can open connections to
                // https URLs alone.
                Registry<ConnectionSocketFactory> socketFactoryRegistry = RegistryBuilder.<ConnectionSocketFactory> create()
                        .register("https", csf).build();

                // The Keep-Alive header's timeout parameter is given in seconds and converted to
                // milliseconds. For example, "Keep-Alive: timeout=5" gives 5000 ms. A response
                // without that parameter keeps the connection for 120000 ms.
                ConnectionKeepAliveStrategy keepAliveStrategy = (response, context) -> {
                    HeaderElementIterator it = new BasicHeaderElementIterator(response.headerIterator(HTTP.CONN_KEEP_ALIVE));
                    while (it.hasNext()) {
                        HeaderElement he = it.nextElement();
                        String param = he.getName();
                        String value = he.getValue();
                        if (value != null && param.equalsIgnoreCase("timeout")) {
                            return Long.parseLong(value) * 1000;
                        }
                    }
                    return longTimeoutInMS;
                };
                PoolingHttpClientConnectionManager connManager = new PoolingHttpClientConnectionManager(socketFactoryRegistry);
                CloseableHttpClient httpClient = HttpClients.custom().setSSLSocketFactory(csf).setKeepAliveStrategy(keepAliveStrategy).setConnectionManager(connManager).build();

                final HttpComponentsClientHttpRequestFactory requestFactory = new HttpComponentsClientHttpRequestFactory();

                // The same 120000 ms limit applies to waiting for a pooled connection, to
                // establishing the TCP connection and to each socket read.
                requestFactory.setConnectionRequestTimeout(longTimeoutInMS);
                requestFactory.setConnectTimeout(longTimeoutInMS);
                requestFactory.setReadTimeout(longTimeoutInMS);

                requestFactory.setHttpClient(httpClient);
                template.setRequestFactory(requestFactory);
            }

            // The converters are configured in the template's own list, so they must be set up
            // before the template is returned.
            RestUtils.configureMessageConverters(objectMapper, template.getMessageConverters());

            // Interceptors run in list order. When all three are present, authentication headers
            // are added first, then the EDT check runs, then timing wraps the actual call.
            template.setInterceptors(getInterceptors(restTemplateInterceptor));

            // By default, RestTemplate encodes the whole URI template, which escapes
            // characters such as ':' and '/' inside query values. Only encode the
            // expanded URI variable values instead.
            final DefaultUriBuilderFactory factory = new DefaultUriBuilderFactory();
            // For example, with a template "/items?q={q}" and q = "a b", only the value is
            // encoded, giving "a%20b". Literal characters in the template itself are left
            // unchanged.
            factory.setEncodingMode(DefaultUriBuilderFactory.EncodingMode.VALUES_ONLY);
            template.setUriTemplateHandler(factory);

            return template;
        } catch (Exception e) {
            // Checked exceptions from SSLContext and keystore setup, as well as runtime failures,
            // are all wrapped with the original message and cause.
            throw new RestTemplateCreationException(e.getMessage(), e);
        }
    }

    private List<ClientHttpRequestInterceptor> getInterceptors(AuthTemplateInterceptor restTemplateInterceptor) {
        final List<ClientHttpRequestInterceptor> interceptors = new ArrayList<>();
        if (RemoteUI.isRemoteUI()) {
            // This fills the caller's interceptor in place before adding it, so the same instance
            // carries the session headers and the authorization header.
            extractCommandLineHeaders(restTemplateInterceptor);
            interceptors.add(restTemplateInterceptor);
        }

        interceptors.add(new BeepingEdtThreadInterceptor());

        // Tracing is checked only once, at creation. Turning trace logging on later does not add
        // the logging interceptor to templates that already exist.
        if (LOGGER.isTraceEnabled())
            interceptors.add(new LoggingInterceptor());

        return interceptors;
    }

    /**
     * Checks apply only when the system property beepOnEdt is set (any value counts) and the
     * request is made on the Swing event dispatch thread. In that case it beeps, then runs the
     * background-thread precondition. An IllegalStateException from that check is logged rather
     * than thrown, so the request still runs.
     */
    private static class BeepingEdtThreadInterceptor implements ClientHttpRequestInterceptor {

        private final UiPreconditions preconditions = new UiPreconditions();

        @Override
        public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution)
                throws IOException {
            try {
                if (System.getProperty("beepOnEdt") != null && SwingUtilities.isEventDispatchThread()) {
                    Toolkit.getDefaultToolkit().beep();

                    preconditions.checkBackgroundThread();
                }
            } catch(IllegalStateException e) {
                LOGGER.error("Rest operation performed on the EDT ...........", e);
            }
            return execution.execute(request, body);
        }
    }

    private static class LoggingInterceptor implements ClientHttpRequestInterceptor {

        @Override
        public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution)
                throws IOException {
            // The timing covers the rest of the interceptor chain and the request execution. It
            // does not include reading the response body, which happens after this method returns.
            Instant start = Instant.now();
            ClientHttpResponse result = execution.execute(request, body);
            Duration elapsed = Duration.between(start, Instant.now());
            
            StringBuilder msg = new StringBuilder();
            msg.append(request.getMethod());
            msg.append(' ');
            msg.append(request.getURI());
            if (body != null && body.length > 0) {
                msg.append(" '");

                // Only append non-control characters
                // only append up to 64 of those ...
                int added = 0;
                for (int i = 0; i < body.length && added < 64; i++) {
                    // Java bytes are signed, so bytes above 127 are negative and are skipped along
                    // with control characters. Each remaining byte is cast to a char by itself, so
                    // only plain ASCII text appears in the log.
                    if (body[i] < ' ') {
                        continue;
                    }
                    msg.append((char) body[i]);
                    ++added;
                }

                msg.append("'");
            }
            msg.append(" took ");
            // Duration.toString yields text such as "PT1.234S". Dropping the first two characters
            // leaves "1.234S".
            msg.append(elapsed.toString().substring(2));

            LOGGER.trace(msg.toString());
            return result;
        }
    }

    private void extractCommandLineHeaders(AuthTemplateInterceptor restTemplateInterceptor) {
        // SESSION_HEADERS=User-Agent%3ASwing
        try {
            String headers = System.getenv("SESSION_HEADERS");
            if (headers != null && !headers.isEmpty()) {
                // The variable is URL-encoded with UTF-8. For example, "User-Agent%3ASwing"
                // decodes to "User-Agent:Swing", and entries are separated by ';'.
                String decodedHeaders = URLDecoder.decode(headers, "UTF-8");
                List<String> headerList = Splitter.on(';').splitToList(decodedHeaders);
                Map<String, List<String>> headerValues = new HashMap<>();
                for (String header : headerList) {
                    int delimiterPosition = header.indexOf(':');
                    // Each entry splits at its first colon, so a value may itself contain colons.
                    // Entries without a colon, or with an empty name or empty value, are skipped.
                    // For a repeated name, the last entry wins.
                    if (delimiterPosition <= 0 || delimiterPosition >= header.length() - 1)
                        continue;
                    headerValues.put(header.substring(0, delimiterPosition),
                            Collections.singletonList(header.substring(delimiterPosition + 1)));
                }

                // putAll replaces any header of the same name that the interceptor already holds,
                // with a single-value list.
                restTemplateInterceptor.getHeaders().putAll(headerValues);
            }

            // Register the Account UID in the basic authorization header ...
            restTemplateInterceptor.buildBasicAuthorizationHeader(AuthTemplateInterceptor.getAccountUID(), null);
        } catch (UnsupportedEncodingException e) {
            LOGGER.error("Invalid remote headers", e);
        }
    }
}
