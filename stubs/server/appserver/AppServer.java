// Plain stand-in for the app's backend server, written with the JDK only; not the real service.
// Run: java stubs/server/appserver/AppServer.java [port] [dataDir]   (defaults 8765, server-data)
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AppServer {
    private static final Pattern VERSION_CODE = Pattern.compile("\"versionCode\"\\s*:\\s*(-?\\d+)");
    private static final Pattern IS_RRM = Pattern.compile("\"isRrmVersion\"\\s*:\\s*true");

    private final HttpServer server;
    private final ExecutorService executor;
    private final File dataDir;
    private final AtomicLong counter = new AtomicLong();

    private AppServer(HttpServer server, ExecutorService executor, File dataDir) {
        this.server = server;
        this.executor = executor;
        this.dataDir = dataDir;
    }

    public static AppServer start(int port, File dataDir) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        ExecutorService executor = Executors.newFixedThreadPool(2);
        AppServer app = new AppServer(http, executor, dataDir);
        http.createContext("/", app::handle);
        http.setExecutor(executor);
        http.start();
        return app;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            if ("POST".equals(method) && "/exceptions".equals(path)) {
                handleException(ex);
            } else if ("POST".equals(method) && "/app-version".equals(path)) {
                handleAppVersion(ex);
            } else if ("GET".equals(method) && path.startsWith("/files/")) {
                handleFile(ex, path.substring("/files/".length()));
            } else {
                send(ex, 404, "{\"success\":false,\"error\":\"not found\"}");
            }
        } catch (RuntimeException | IOException e) {
            send(ex, 500, "{\"success\":false,\"error\":\"server error\"}");
        } finally {
            ex.close();
        }
    }

    private void handleException(HttpExchange ex) throws IOException {
        String body = readBody(ex);
        if (body.isBlank()) {
            send(ex, 400, "{\"success\":false,\"error\":\"empty report\"}");
            return;
        }
        File dir = new File(dataDir, "exceptions");
        dir.mkdirs();
        String name = System.currentTimeMillis() + "-" + counter.incrementAndGet() + ".json";
        Files.write(new File(dir, name).toPath(), body.getBytes(StandardCharsets.UTF_8));
        send(ex, 200, "{\"success\":true}");
    }

    private void handleAppVersion(HttpExchange ex) throws IOException {
        Matcher posted = VERSION_CODE.matcher(readBody(ex));
        if (!posted.find()) {
            send(ex, 400, "{\"success\":false,\"error\":\"no versionCode\"}");
            return;
        }
        long postedCode = Long.parseLong(posted.group(1));
        File latestFile = new File(dataDir, "latest-version.json");
        String latest = latestFile.isFile()
                ? new String(Files.readAllBytes(latestFile.toPath()), StandardCharsets.UTF_8).trim() : null;
        boolean isRrm = latest != null && IS_RRM.matcher(latest).find();
        String details = "{\"hasVersionChanged\":false}";
        if (latest != null && latest.startsWith("{")) {
            Matcher m = VERSION_CODE.matcher(latest);
            if (m.find() && postedCode < Long.parseLong(m.group(1))) {
                String rest = latest.substring(1).trim();
                details = "{\"hasVersionChanged\":true" + (rest.startsWith("}") ? "" : ",") + rest;
            }
        }
        send(ex, 200, "{\"success\":true,\"isRrmVersion\":" + isRrm + ",\"newAppVersionDetails\":" + details + "}");
    }

    private void handleFile(HttpExchange ex, String name) throws IOException {
        File file = new File(new File(dataDir, "files"), name);
        if (name.isEmpty() || name.contains("..") || name.contains("/") || name.contains("\\") || !file.isFile()) {
            send(ex, 404, "{\"success\":false,\"error\":\"not found\"}");
            return;
        }
        String type = Files.probeContentType(file.toPath());
        ex.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
        ex.sendResponseHeaders(200, file.length());
        try (OutputStream out = ex.getResponseBody()) {
            Files.copy(file.toPath(), out);
        }
    }

    private static String readBody(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void send(HttpExchange ex, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        File dataDir = new File(args.length > 1 ? args[1] : "server-data");
        start(port, dataDir);
        System.out.println("AppServer listening on http://127.0.0.1:" + port + "/ (data: " + dataDir.getAbsolutePath() + ")");
    }
}
