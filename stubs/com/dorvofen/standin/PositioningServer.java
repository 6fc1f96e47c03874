// Stand-in for the positioning server, which cannot be had here: serves venue maps and takes the
// device-info, nav-state and Wi-Fi uploads of the library. JDK only; runnable as
//   java stubs/com/dorvofen/standin/PositioningServer.java <port> <mapsDir> <uploadsDir> [logLocation logWifi locUpdateInterval wifiUpdateInterval]
// Maps are files <mapsDir>/<customerId>/<mapId>_<version>.slm.
package com.dorvofen.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public final class PositioningServer {

    private static final Pattern SENT_TIME = Pattern.compile("\"sentTime\"\\s*:\\s*(-?\\d+)");

    private final HttpServer server;
    private final File mapsDir;
    private final File uploadsDir;
    private volatile boolean logLocation;
    private volatile boolean logWifi;
    private volatile int locUpdateInterval;
    private volatile int wifiUpdateInterval;

    public PositioningServer(int port, File mapsDir, File uploadsDir) throws IOException {
        this.mapsDir = mapsDir;
        this.uploadsDir = uploadsDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/getmapinfo", this::mapInfo);
        server.createContext("/getmap", this::map);
        server.createContext("/uploaddeviceinfo", this::deviceInfo);
        server.createContext("/uploadnavstate", exchange -> upload(exchange, "navstate.log"));
        server.createContext("/uploadwifi", exchange -> upload(exchange, "wifi.log"));
    }

    /** Which uploads the reply to a device-info upload switches on, and their intervals in ms. */
    public void setLogging(boolean logLocation, boolean logWifi, int locUpdateInterval, int wifiUpdateInterval) {
        this.logLocation = logLocation;
        this.logWifi = logWifi;
        this.locUpdateInterval = locUpdateInterval;
        this.wifiUpdateInterval = wifiUpdateInterval;
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> out = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    out.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return out;
    }

    /** The newest map file of that customer and map, or null. */
    private File newestMap(String customerId, String mapId) {
        File[] files = customerId == null ? null : new File(mapsDir, customerId).listFiles();
        File newest = null;
        int newestVersion = 0;
        if (files != null) {
            for (File f : files) {
                String name = f.getName();
                String prefix = mapId + "_";
                if (name.startsWith(prefix) && name.endsWith(".slm")) {
                    try {
                        int version = Integer.parseInt(name.substring(prefix.length(), name.length() - 4));
                        if (version > newestVersion) {
                            newestVersion = version;
                            newest = f;
                        }
                    } catch (NumberFormatException e) {
                        // not a map file of this map
                    }
                }
            }
        }
        return newest;
    }

    private static int version(File map) {
        String name = map.getName();
        return Integer.parseInt(name.substring(name.lastIndexOf('_') + 1, name.length() - 4));
    }

    /** Answers "maxVersion=N", N being 0 when the customer has no such map. */
    private void mapInfo(HttpExchange exchange) throws IOException {
        Map<String, String> q = query(exchange);
        File newest = newestMap(q.get("custid"), q.get("mapid"));
        send(exchange, 200, ("maxVersion=" + (newest == null ? 0 : version(newest)) + "\n").getBytes(StandardCharsets.UTF_8));
    }

    /** Streams the newest map as an attachment; without one the reply has no attachment. */
    private void map(HttpExchange exchange) throws IOException {
        Map<String, String> q = query(exchange);
        File newest = newestMap(q.get("custid"), q.get("mapid"));
        if (newest == null) {
            send(exchange, 404, "no map for this customer\n".getBytes(StandardCharsets.UTF_8));
            return;
        }
        exchange.getResponseHeaders().add("Content-Disposition", "attachment; filename=" + newest.getName());
        send(exchange, 200, Files.readAllBytes(newest.toPath()));
    }

    private void deviceInfo(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        append("deviceinfo.log", body);
        Matcher m = SENT_TIME.matcher(body);
        if (!m.find()) {
            send(exchange, 400, "no sentTime\n".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String reply = "{\"logLocation\":" + logLocation + ",\"logWifi\":" + logWifi
                + ",\"locUpdateInterval\":" + locUpdateInterval + ",\"wifiUpdateInterval\":" + wifiUpdateInterval
                + ",\"checksum\":" + m.group(1) + "}";
        send(exchange, 200, reply.getBytes(StandardCharsets.UTF_8));
    }

    /** Keeps the gzip JSON it receives, one line each, and echoes its sentTime as 8 bytes. */
    private void upload(HttpExchange exchange, String logName) throws IOException {
        String body;
        try (InputStream in = new GZIPInputStream(exchange.getRequestBody())) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher m = SENT_TIME.matcher(body);
        if (!m.find()) {
            send(exchange, 400, "no sentTime\n".getBytes(StandardCharsets.UTF_8));
            return;
        }
        append(logName, body.replace('\n', ' '));
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        new DataOutputStream(reply).writeLong(Long.parseLong(m.group(1)));
        send(exchange, 200, reply.toByteArray());
    }

    private synchronized void append(String logName, String line) throws IOException {
        Files.write(new File(uploadsDir, logName).toPath(), (line + "\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 3) {
            System.err.println("usage: PositioningServer <port> <mapsDir> <uploadsDir> [logLocation logWifi locUpdateInterval wifiUpdateInterval]");
            System.exit(2);
        }
        PositioningServer server = new PositioningServer(Integer.parseInt(args[0]), new File(args[1]), new File(args[2]));
        if (args.length >= 7) {
            server.setLogging(Boolean.parseBoolean(args[3]), Boolean.parseBoolean(args[4]),
                    Integer.parseInt(args[5]), Integer.parseInt(args[6]));
        }
        server.start();
        System.out.println("positioning server stand-in on " + server.url());
    }
}
