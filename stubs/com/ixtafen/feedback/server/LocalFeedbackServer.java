// Stand-in for the feedback server (cdn./api.appservice.example), which can't be reached here: a
// small local HTTP server. It serves the list of reasons, answers the token request and accepts the
// multipart submission, keeping what it received. Point the app at it with the system property
// "feedback.server" set to baseUrl().
package com.ixtafen.feedback.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LocalFeedbackServer {
    public static final String REASONS = "["
            + "{\"id\":\"bug\",\"locales\":{\"en\":\"Something is broken\"},\"children\":["
            + "{\"id\":\"crash\",\"input\":true,\"locales\":{\"en\":\"The game closes\"}},"
            + "{\"id\":\"others\",\"locales\":{\"en\":\"Other\"}}]},"
            + "{\"id\":\"idea\",\"input\":true,\"locales\":{\"en\":\"An idea\"}},"
            + "{\"id\":\"xd45kd8jfn661jqa\",\"input\":true,\"locales\":{\"en\":\"A purchase\"}},"
            + "{\"id\":\"praise\",\"locales\":{\"en\":\"I like it\"}}]";

    /** Bodies of the feedback submissions received, as text. */
    public final List<String> submissions = new CopyOnWriteArrayList<>();
    /** When true, the server answers a submission with an error. */
    public volatile boolean failSubmissions;

    private final HttpServer server;

    public LocalFeedbackServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/apps/", e -> answer(e, 200, e.getRequestURI().getPath().endsWith("/feedback.json") ? REASONS : "[]"));
        server.createContext("/v2/auth", e -> answer(e, 200, "{\"data\":{\"access_token\":\"local-token\"}}"));
        server.createContext("/v2/feedback", e -> {
            String body = read(e.getRequestBody());
            if (failSubmissions || !"Bearer local-token".equals(e.getRequestHeaders().getFirst("Authorization"))) {
                answer(e, 500, "{\"error\":{\"status\":500,\"message\":\"refused\"}}");
                return;
            }
            submissions.add(body);
            answer(e, 200, "{\"data\":{}}");
        });
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toString(StandardCharsets.UTF_8.name());
    }

    private static void answer(HttpExchange e, int code, String body) throws IOException {
        read(e.getRequestBody());
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        e.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = e.getResponseBody()) {
            os.write(bytes);
        }
    }
}
