/*
 * A thin blocking wrapper over one OkHttpClient with 30-second connect, read and write timeouts
 * and a FeedbackHosts interceptor on every call. Each GET and POST variant builds a request, adds
 * optional headers, executes on the calling thread and reduces the result to its status code and
 * body text. Because execute blocks, these calls are made from background threads such as the
 * submitter's executor.
 */
package com.ixtafen.feedback.internal;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

final class HttpClient {

    private OkHttpClient client;

    public HttpClient() {
        client = new OkHttpClient.Builder()
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(new FeedbackHosts())
                .build();
    }

    HttpResponse get(String url) throws IOException {
        return getWithHeaders(url, null);
    }

    /**
     * A null or empty map adds no headers; header replaces any earlier value with the same name.
     */
    HttpResponse getWithHeaders(String url, Map<String, String> headers) throws IOException {
        Request.Builder request = new Request.Builder().url(url).get();
        if (headers != null && !headers.isEmpty()) {
            for (Map.Entry<String, String> it : headers.entrySet()) {
                request.header(it.getKey(), it.getValue());
            }
        }
        Response response = client.newCall(request.build()).execute();
        ResponseBody respBody = response.body();
        // string() reads the whole body into memory and closes it, so the Response needs no
        // further closing here.
        String body = respBody == null ? null : respBody.string();
        // Non-2xx statuses are not thrown; callers must check code themselves.
        return new HttpResponse(response.code(), body);
    }

    HttpResponse post(String url, RequestBody reqBody, Map<String, String> headers) throws IOException {
        Request.Builder request = new Request.Builder().url(url).post(reqBody);
        if (headers != null && !headers.isEmpty()) {
            for (Map.Entry<String, String> it : headers.entrySet()) {
                request.header(it.getKey(), it.getValue());
            }
        }
        Response response = client.newCall(request.build()).execute();
        ResponseBody respBody = response.body();
        String body = respBody == null ? null : respBody.string();
        return new HttpResponse(response.code(), body);
    }

    HttpResponse postJson(String url, String jsonBody) throws IOException {
        return postJsonWithHeaders(url, jsonBody, null);
    }

    /**
     * The media type carries no charset, so OkHttp encodes the JSON string as UTF-8.
     */
    HttpResponse postJsonWithHeaders(String url, String jsonBody, Map<String, String> headers) throws IOException {
        Request.Builder request = new Request.Builder().url(url)
                .post(RequestBody.create(MediaType.parse("application/json"), jsonBody));
        if (headers != null && !headers.isEmpty()) {
            for (Map.Entry<String, String> it : headers.entrySet()) {
                request.header(it.getKey(), it.getValue());
            }
        }
        Response response = client.newCall(request.build()).execute();
        ResponseBody respBody = response.body();
        String body = respBody == null ? null : respBody.string();
        return new HttpResponse(response.code(), body);
    }

    /**
     * code is the HTTP status; body is null only when the response had no body.
     */
    static final class HttpResponse {
        final int code;
        final String body;

        public HttpResponse(int code, String body) {
            this.code = code;
            this.body = body;
        }
    }
}
