package com.fenravo.fenravo;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Starts stubs/server once per test JVM on a free local port and points the app's settings at it. */
public final class StubServer {
    private static String base;

    private StubServer() {
    }

    public static synchronized String start() throws Exception {
        if (base != null) return base;
        // one server per JVM, even when Robolectric loads this class again in another sandbox
        if (System.getProperty("fenravo.stubStarted") != null) return base = System.getProperty("fenravo.baseUrl");
        // the build sets the app's settings before any test (Constants reads them once) on a port it reserved
        int port;
        if (System.getProperty("fenravo.baseUrl") != null) {
            port = java.net.URI.create(System.getProperty("fenravo.baseUrl")).getPort();
        } else {
            try (ServerSocket s = new ServerSocket(0)) {
                port = s.getLocalPort();
            }
        }
        ProcessBuilder pb = new ProcessBuilder("node", "stubs/server/server.js", "--port", String.valueOf(port));
        File seed = new File("src/test/seed/stub-seed.json");
        if (seed.exists()) pb.command().addAll(java.util.Arrays.asList("--seed", seed.getPath()));
        pb.redirectErrorStream(true);
        Process p = pb.start();
        Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
        BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8));
        String line;
        while ((line = r.readLine()) != null && !line.startsWith("listening")) {
            System.out.println("[stub] " + line);
        }
        if (line == null) throw new IllegalStateException("stub server did not start");
        Thread drain = new Thread(() -> {
            try {
                while (r.readLine() != null) { }
            } catch (Exception ignored) {
            }
        });
        drain.setDaemon(true);
        drain.start();
        base = "http://127.0.0.1:" + port + "/";
        System.setProperty("fenravo.baseUrl", base);
        System.setProperty("fenravo.socketUrl", "http://127.0.0.1:" + port);
        System.setProperty("fenravo.stubStarted", "true");
        return base;
    }

    /** Calls the stub server as another client would, e.g. its own endpoints that stand for a teacher or support. */
    public static String call(String method, String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(start() + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("x-api-key", "YOUR_API_KEY");
        c.setRequestProperty("AppName", "wl_7");
        if (json != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        }
        try (java.io.InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
