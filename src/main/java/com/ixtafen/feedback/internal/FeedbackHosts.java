package com.ixtafen.feedback.internal;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The setting that points the feedback server's hosts (cdn. and api.appservice.example) at another
 * server in runs and tests: the system property "feedback.server" holds its base URL, for example
 * http://127.0.0.1:8080. Unset, requests go to the hosts the code names.
 */
final class FeedbackHosts implements Interceptor {
    static final String SETTING = "feedback.server";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String base = System.getProperty(SETTING);
        if (base != null && request.url().host().endsWith("appservice.example")) {
            HttpUrl server = HttpUrl.get(base);
            request = request.newBuilder().url(request.url().newBuilder()
                    .scheme(server.scheme()).host(server.host()).port(server.port()).build()).build();
        }
        return chain.proceed(request);
    }
}
