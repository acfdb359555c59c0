// Stand-in for the picture content server (the Firebase storage host HttpConfig names), which can't
// be reached here: a small local HTTP server that serves the version config, the picture config, the
// error config, puzzle files and previews from a folder (stubs/content: config/, svg/, images/).
// Point the app at it with the system property "lowpoly.content.url" set to baseUrl() (HttpConfig reads
// it at each call). Run on its own: java remote.LocalContentServer [port] [folder].
// It also plays the house-ad config host (cloud-configs/, ads/) that "ixtafen.service.url" points at.
package remote;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class LocalContentServer {
    private final HttpServer server;
    private final File folder;

    /** Serves folder on 127.0.0.1 at the given port (0 picks a free one). */
    public LocalContentServer(int port, File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // HttpConfig asks for <base>config%2F<name>?alt=media, <base>svg%2F<name>?alt=media and
        // <base>images%2F<name>?alt=media: the encoded path names a file under the folder.
        server.createContext("/o/", this::serve);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/o/";
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange e) throws IOException {
        String path = URLDecoder.decode(e.getRequestURI().getRawPath().substring(3), StandardCharsets.UTF_8.name());
        File file = new File(folder, path);
        boolean inside = file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator);
        if (!inside || !file.isFile()) {
            e.sendResponseHeaders(404, -1);
            e.close();
            return;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        // The house-ad configs name the files they point at as "{base}<path>": this server's own base URL.
        if (path.endsWith(".json")) bytes = new String(bytes, StandardCharsets.UTF_8).replace("{base}", baseUrl()).getBytes(StandardCharsets.UTF_8);
        e.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = e.getResponseBody()) {
            os.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        File folder = new File(args.length > 1 ? args[1] : "stubs/content");
        System.out.println("lowpoly.content.url=" + new LocalContentServer(port, folder).baseUrl());
    }
}
