/*
 * Stand-in for the game's server: serves a folder's files over HTTP on 127.0.0.1
 * and prints each POST it receives (the launcher's crash logs and user actions).
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GameServer {
    private final HttpServer server;
    private final File root;
    private final List<String> posts = Collections.synchronizedList(new ArrayList<String>());

    private GameServer(File root, int port) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static GameServer start(File root, int port) throws IOException {
        return new GameServer(root, port);
    }

    public List<String> posts() {
        synchronized (posts) {
            return new ArrayList<String>(posts);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
                String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
                System.out.println("POST " + path + " " + body);
                posts.add(path + " " + body);
                send(ex, 200, "ok".getBytes(StandardCharsets.UTF_8));
                return;
            }
            File file = new File(root, path);
            if (path.contains("..") || !file.isFile()) {
                send(ex, 404, "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
            send(ex, 200, Files.readAllBytes(file.toPath()));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buf.write(chunk, 0, n);
        }
        return buf.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        String folder = args.length > 0 ? args[0] : "stubs/server/sample";
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 18080;
        start(new File(folder), port);
        System.out.println("serving " + folder + " on http://127.0.0.1:" + port + "/");
    }
}
