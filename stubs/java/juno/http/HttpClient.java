/*
 * Replacement of the juno library's HttpClient, written for this project from its callers: tasks
 * that send a request through a transport, with an optional authorization and cache.
 */
package juno.http;

import juno.concurrent.AsyncTask;
import juno.http.auth.TokenAuthorization;
import juno.http.cache.CacheInterceptor;

public class HttpClient {

    private final URLConnectionTransport transport;
    private TokenAuthorization authorization;
    private boolean debug;

    public HttpClient() {
        this(new URLConnectionTransport());
    }

    public HttpClient(URLConnectionTransport transport) {
        this.transport = transport;
    }

    public HttpClient setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public HttpClient setAuthorization(TokenAuthorization authorization) {
        this.authorization = authorization;
        return this;
    }

    public <T> HttpTask<T> newTask(HttpRequest request, Class<T> type) {
        return newTask(request, ResponseBodyConverter.of(type));
    }

    public <T> HttpTask<T> newTask(HttpRequest request, ResponseBodyConverter<T> converter) {
        return new HttpTask<>(request, converter);
    }

    /** Nothing is sent until sync() or async() runs it. */
    public class HttpTask<T> extends AsyncTask<T> {

        private final HttpRequest request;
        private final ResponseBodyConverter<T> converter;
        private CacheInterceptor interceptor;

        HttpTask(HttpRequest request, ResponseBodyConverter<T> converter) {
            super(null);
            this.request = request;
            this.converter = converter;
        }

        public HttpTask<T> setInterceptor(CacheInterceptor interceptor) {
            this.interceptor = interceptor;
            return this;
        }

        @Override
        protected T call() throws Exception {
            byte[] cached = interceptor == null ? null : interceptor.get(request);
            if (cached != null) {
                return converter.convert(request, new HttpResponse(200, new Headers(), cached));
            }
            HttpResponse response = execute();
            if (authorization != null && response.code == 401) {
                // An expired or refused token is dropped and the request tried once more
                authorization.invalidate();
                response = execute();
            }
            if (debug) {
                System.out.println(request + " -> " + response.code);
            }
            HttpRequest.checkStatus(response);
            if (interceptor != null) {
                interceptor.put(request, response.readBytes());
            }
            return converter.convert(request, response);
        }

        private HttpResponse execute() throws Exception {
            HttpRequest sent = new HttpRequest(request.method, request.url, request.body);
            for (int i = 0; i < request.headers.size(); i++) {
                sent.addHeader(request.headers.getName(i), request.headers.getValue(i));
            }
            if (authorization != null) {
                authorization.authorize(sent);
            }
            return transport.send(sent);
        }
    }
}
