// Stand-in for the feedback server (cdn./api.appservice.example), which can't be reached here: a
// small local HTTP server working from a folder (stubs/feedback): it serves each app's list of
// reasons (apps/<app id>/feedback.json), issues a fresh token to a token request whose app id and
// secret it holds (apps.properties), and accepts a multipart report only with a token it issued,
// keeping each part's bytes. Point the app at it with the system property "feedback.server" set
// to baseUrl(). Run on its own: java com.ixtafen.feedback.server.LocalFeedbackServer [port]
// [folder] [inbox]; each report's parts are then written to <inbox>/<n>/.
package com.ixtafen.feedback.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class LocalFeedbackServer {
    private static final Pattern DISPOSITION = Pattern.compile("; name=\"([^\"]*)\"(?:; filename=\"([^\"]*)\")?");
    private static final String REFUSED = "{\"error\":{\"status\":401,\"message\":\"%s\"}}";

    /** Reports received: each part's bytes, keyed by its name (a file part by its file name). */
    public final List<Map<String, byte[]>> submissions = new CopyOnWriteArrayList<>();
    /** When set, each report's parts are also written to inbox/<n>/. */
    public volatile File inbox;

    private final HttpServer server;
    private final File folder;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();

    /** Serves folder on 127.0.0.1 at the given port (0 picks a free one). */
    public LocalFeedbackServer(int port, File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/apps/", this::reasons);
        server.createContext("/v2/auth", this::auth);
        server.createContext("/v2/feedback", this::report);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void reasons(HttpExchange e) throws IOException {
        File file = new File(folder, e.getRequestURI().getPath());
        boolean inside = file.getCanonicalPath().startsWith(new File(folder, "apps").getCanonicalPath() + File.separator);
        if (!inside || !file.isFile()) {
            answer(e, 404, "[]");
            return;
        }
        answer(e, 200, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    /** The body is {"app_id": "...", "app_secret": "..."}; the pair must be one the server holds. */
    private void auth(HttpExchange e) throws IOException {
        String body = new String(read(e), StandardCharsets.UTF_8);
        Properties apps = new Properties();
        try (FileInputStream in = new FileInputStream(new File(folder, "apps.properties"))) {
            apps.load(in);
        }
        String appId = field(body, "app_id");
        String secret = field(body, "app_secret");
        if (appId == null || secret == null || !secret.equals(apps.getProperty(appId))) {
            answer(e, 401, String.format(REFUSED, "unknown app id or secret"));
            return;
        }
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        answer(e, 200, "{\"data\":{\"access_token\":\"" + token + "\"}}");
    }

    private void report(HttpExchange e) throws IOException {
        byte[] body = read(e);
        String authorization = e.getRequestHeaders().getFirst("Authorization");
        if (authorization == null || !authorization.startsWith("Bearer ") || !tokens.contains(authorization.substring(7))) {
            answer(e, 401, String.format(REFUSED, "no valid token"));
            return;
        }
        String type = e.getRequestHeaders().getFirst("Content-Type");
        Map<String, byte[]> parts = parts(body, type.substring(type.indexOf("boundary=") + 9));
        submissions.add(parts);
        if (inbox != null) {
            File dir = new File(inbox, String.valueOf(submissions.size()));
            dir.mkdirs();
            for (Map.Entry<String, byte[]> part : parts.entrySet()) {
                Files.write(new File(dir, new File(part.getKey()).getName()).toPath(), part.getValue());
            }
        }
        answer(e, 200, "{\"data\":{}}");
    }

    /** Reads the body as ISO-8859-1, one char a byte, so that each part gives back its very bytes. */
    private static Map<String, byte[]> parts(byte[] body, String boundary) {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = DISPOSITION.matcher(head < 0 ? "" : part.substring(0, head));
            if (!name.find() || !part.endsWith("\r\n")) continue;
            String key = name.group(2) != null ? name.group(2) : name.group(1);
            parts.put(key, part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1) : null;
    }

    private static byte[] read(HttpExchange e) throws IOException {
        return e.getRequestBody().readAllBytes();
    }

    private static void answer(HttpExchange e, int code, String body) throws IOException {
        read(e);
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        e.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = e.getResponseBody()) {
            os.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8091;
        LocalFeedbackServer server = new LocalFeedbackServer(port, new File(args.length > 1 ? args[1] : "stubs/feedback"));
        server.inbox = new File(args.length > 2 ? args[2] : "target/feedback");
        System.out.println("feedback.server=" + server.baseUrl() + " (reports go to " + server.inbox + ")");
    }
}
